/*
 * Stand-in data tool (not part of the app): writes the sample survey workbook "Motor Inspection.xls"
 * that the inspection-server stand-in serves (SendSurvey lists it; the stand-in start puts it into
 * Azurite's survey container, where DownloadNewExcelTask fetches it and XlsReadHelper imports it
 * into the master tables). Sheet names and column order are the ones XlsReadHelper reads by
 * position; every cell is a text cell so ids are stored as "22407", not "22407.0".
 *
 *   java -cp $HOME/.m2/repository/org/apache/poi/poi/3.17/poi-3.17.jar \
 *        stubs/server/data/surveys/MakeSampleSurvey.java "stubs/server/data/surveys/Motor Inspection.xls"
 */
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class MakeSampleSurvey {

    static final String BY = "admin";
    static final String ON = "2024-01-01T00:00:00";

    // survey table: id | name | lastUpdatedBy | lastUpdatedOn | code | lastPublishedOn
    static final String SURVEY = """
            1|Motor Inspection|admin|2024-01-01T00:00:00|101|2024-01-01T00:00:00
            """;

    // sectionmaster: secId | formId | type | heading | isSub | declaration | sort | (by) | (on) | isHeader
    // 101 is the case-creation header; 20x, 21x, 22x are the form pages for the product types
    // "Simple" (private car, taxi), "TW" (two wheeler) and "Commercial"; x5 is the Tyres sub-section.
    static final String[] FORMS = {"Simple", "TW", "Commercial"};
    static final String PAGES = """
            1|Vehicle Details|0||1
            2|Inspection|0||2
            3|Photos and Media|0||3
            4|Declaration|0|I confirm that the vehicle was inspected in my presence.|4
            5|Tyres|1||1
            """;

    // fldMaster: id | label | type | mandatory | validation message | active | formId | hint |
    //            isDependent | hasRemarks | (by) | (on) | isHeader | sort | showHeader | readOnly | identification id
    //            (the flags are "true"/"false": the app reads them with Boolean.parseBoolean)
    // header fields: case creation; their order by id is the order CaseCreationTask sends them in,
    // and each is mandatory, as EvidensServiceImpl.createCase reads the list by position
    static final String HEADER_FIELDS = """
            22407|Proposer Name|Name|true|Please enter the proposer name|Proposer name|false|ID_Pre_Inspection_Proposer_Name
            22500|Registration Number|RegistrationNo|true|Please enter a valid registration number|MH01AB1234|false|ID_Pre_Inspection_Vehicle_Number
            22561|Name of Registered Owner|Name|true|Please enter the owner's name|Owner name|false|ID_Pre_Inspection_Name_of_registered_owner
            22562|Inspection For|RadioGroup|true|Please choose whom the inspection is for||false|ID_Pre_Inspection_Inspection_For
            22563|Engine Number|Alpha Numeric|true|Please enter the engine number|Engine number|false|ID_Pre_Inspection_Engine_Number
            22564|Chassis Number|Alpha Numeric|true|Please enter the chassis number|Chassis number|false|ID_Pre_Inspection_Chassis_Number
            22565|Product Type|SpinnerFG|true|Please choose the product type||false|ID_Pre_Inspection_Product_Type
            22566|Vehicle Make / Model|CascadingDropDown|true|Please choose the make and model||false|ID_Pre_Inspection_Vehicle_Model
            22567|Email|Email|true|Please enter a valid email address|name@example.com|false|ID_Pre_Inspection_Email
            22568|Contact Number|Contact|true|Please enter a 10 digit contact number|9800000000|false|ID_Pre_Inspection_Contact_Number
            22569|Company Name|TextBox|true|Please enter the company name|Company|false|ID_Pre_Inspection_Company_Name
            3334447|Branch|Spinner|true|Please choose the branch||false|ID_Pre_Inspection_Branch
            """;

    // form fields per page (1..5): page | id | label | type | mandatory | validation message | hint | isDependent | identification id
    // 663111 is the year that 174376's date is checked against (DatePickerFieldView, ManufactureYearValidator)
    static final String FORM_FIELDS = """
            1|22396|Manufacturing Year|Numeric|true|Please enter the manufacturing year|YYYY|false|ID_Vehicle_Details_Manufacturing_Year
            1|22400|Date of Vehicle Delivery|DatePicker|true|Please enter the delivery date|dd/MM/yyyy|false|ID_Vehicle_Details_Date_of_vehicle_delivery
            1|22401|RTA City|Spinner|true|Please choose the RTA city||false|ID_Vehicle_Details_RTA_City
            1|663111|Year of Manufacture|Numeric|true|Please enter the year of manufacture|YYYY|false|ID_Vehicle_Details_Year_of_Manufacture
            1|174376|Date of Registration|DatePicker|true|Please enter the registration date|dd/MM/yyyy|false|ID_Vehicle_Details_Date_of_Registration
            1|22393|Odometer Reading (km)|Numeric|true|Please enter the odometer reading|km|false|ID_Vehicle_Details_Odometer_Reading
            1|30010|Vehicle Colour|TextBox|false|Please enter the colour|Colour|false|ID_Vehicle_Details_Colour
            1|30011|Fuel Type|RadioGroup|true|Please choose the fuel type||false|ID_Vehicle_Details_Fuel_Type
            1|30012|CNG Kit Endorsed in RC|Switch|false|||true|ID_Vehicle_Details_CNG_Kit_Endorsed
            1|30013|Body Type|Spinner|true|Please choose the body type||false|ID_Vehicle_Details_Body_Type
            1|30014|Seating Capacity|Spinner|true|Please choose the seating capacity||false|ID_Vehicle_Details_Seating_Capacity
            2|22386|Date of Inspection|DatePicker|true|Please enter the inspection date|dd/MM/yyyy|false|ID_Vehicle_Inspection_Details_Date_of_Inspection
            2|22387|Time of Inspection|TimePicker|true|Please enter the inspection time|HH:mm|false|ID_Vehicle_Inspection_Details_Time_of_Inspection
            2|30020|Overall Vehicle Condition|RadioGroup|true|Please rate the vehicle condition||false|ID_Vehicle_Inspection_Details_Vehicle_Condition
            2|30021|Damage Details|TEXTAREA|true|Please describe the damage|Describe the damage|true|ID_Vehicle_Inspection_Details_Damage_Details
            2|30022|Accessories Fitted|CheckBox|false|||false|ID_Vehicle_Inspection_Details_Accessories
            2|30023|Body Condition Rating|Seekbar|false||0 - 10|false|ID_Vehicle_Inspection_Details_Body_Rating
            2|30024|Check all panels, glass and lights before rating the vehicle.|Label|false|||false|ID_Vehicle_Inspection_Details_Note
            2|30025|Inspection Location|GeoField|true|Please capture the location||false|ID_Vehicle_Inspection_Details_Location
            2|30026|Inspection Address|Address|true|Please enter the inspection address|Address|false|ID_Vehicle_Inspection_Details_Address
            3|30030|Vehicle Photographs|ImageRotator|true|Please take the vehicle photographs||false|ID_Vehicle_Photos_Vehicle_Photographs
            3|30031|RC Book Photo|ImageControl|true|Please take a photo of the RC book||false|ID_Vehicle_Photos_RC_Book
            3|30032|Damage Photo|ImageMarker|false|||false|ID_Vehicle_Photos_Damage_Photo
            3|30033|Walk-around Video|VideoControl|false|||false|ID_Vehicle_Photos_Walkaround_Video
            3|30034|Engine Sound|AudioControl|false|||false|ID_Vehicle_Photos_Engine_Sound
            3|30035|Capture Vehicle Video|ConfigVideo|false|||false|ID_Vehicle_Photos_Capture_Vehicle_Video
            3|30036|Additional Photos|MultiImageControl|false|||false|ID_Vehicle_Photos_Additional_Photos
            3|30037|Additional Videos|MultiVideoControl|false|||false|ID_Vehicle_Photos_Additional_Videos
            3|30038|Attach Photos|AttachImageControl|false|||false|ID_Vehicle_Photos_Attach_Photos
            3|30039|Attach Videos|AttachVideoControl|false|||false|ID_Vehicle_Photos_Attach_Videos
            3|30040|Odometer Photo|MediaSwitch|false|||false|ID_Vehicle_Photos_Odometer_Photo
            3|30041|Chassis Imprint|Media Control|false|||false|ID_Vehicle_Photos_Chassis_Imprint
            4|30050|Customer Name|Name|true|Please enter the customer's name|Customer name|false|ID_Declaration_Customer_Name
            4|30051|Customer Contact Number|Contact|true|Please enter a 10 digit contact number|9800000000|false|ID_Declaration_Customer_Contact
            4|30052|Customer Email|Email|false|Please enter a valid email address|name@example.com|false|ID_Declaration_Customer_Email
            4|30053|Policy Number|Alpha Numeric|false|Please enter the policy number|Policy number|false|ID_Declaration_Policy_Number
            4|22556|Recommended for Insurance|RadioGroup|true|Please choose a recommendation||false|ID_Vehicle_Inspection_Details_Recommended_for_insurance
            4|30057|Windscreen Damaged|SwitchWithRemarks|false|||false|ID_Declaration_Windscreen_Damaged
            4|30058|Customer Feedback|FeedBack|false|||false|ID_Declaration_Customer_Feedback
            4|30059|Photo Remarks|ImageRemarks|false||Remarks on the photos|false|ID_Declaration_Photo_Remarks
            4|30054|Customer Signature|Signature|true|Please take the customer's signature||false|ID_Declaration_Customer_Signature
            4|30055|Save|ActionSave|false|||false|ID_Declaration_Save
            4|30056|Submit|ActionSubmit|false|||false|ID_Declaration_Submit
            5|30027|Tyre Condition|StaticTable|true|Please fill in the tyre condition||false|ID_Tyres_Tyre_Condition
            0|30028|Tread Depth (mm)|TextBox|false|Please enter the tread depth|mm|false|ID_Tyres_Tread_Depth
            """;

    // The app finds a field's section by the field's id through its first (cascades) or last (media
    // results) fldSecMap row, so each form set has field ids of its own: the "Simple" set's id + 1000
    // a set, and so have their options; the rows of the sheets below that name them come once a set
    // (row ids + 100 a set). The ids the app's code names for its checks (dates, years, odometer,
    // time, recommendation) stay the same in every set, so the checks run on every form; so do the
    // captioned camera fields, as the photo camera (CameraPreview) shows every caption row, whoever's;
    // 30028 is a table cell field, on no page.
    static final List<String> SHARED = List.of("22386", "22387", "22393", "22396", "22400", "22401", "22556", "174376", "663111", "30030", "30035", "30028");

    // header fields that the form pages show too (the case's product type and vehicle), on the
    // "Simple" pages only: their widgets find each other by field id through its first section
    // mapping, so the pair can stand on one form's pages: page | id
    static final String HEADER_FIELDS_ON_FORM = """
            4|22565
            4|22566
            """;

    // fielddatamaster: id | fieldId | option | code | sort
    static final String OPTIONS = """
            1001|22562|Customer|C|1
            1002|22562|Self|S|2
            1010|3334447|Mumbai - Andheri|101|1
            1011|3334447|Pune - Shivajinagar|102|2
            1012|3334447|Delhi - Connaught Place|103|3
            1020|22566|MARUTI SWIFT VXI|V001|1
            1021|22566|HONDA CITY ZX|V002|2
            1022|22566|HONDA ACTIVA 6G|V003|3
            1023|22566|BAJAJ PULSAR 150|V004|4
            1024|22566|TATA ACE GOLD|V005|5
            1025|22566|TOYOTA INNOVA CRYSTA|V006|6
            1030|22401|Mumbai|MUM|1
            1031|22401|Pune|PUN|2
            1032|22401|Delhi|DEL|3
            1033|22401|Bengaluru|BLR|4
            1040|30011|Petrol|P|1
            1041|30011|Diesel|D|2
            1042|30011|CNG|C|3
            1043|30011|Electric|E|4
            1050|30013|Hatchback|H|1
            1051|30013|Sedan|S|2
            1052|30013|SUV|U|3
            1060|30014|2|2|1
            1061|30014|4|4|2
            1062|30014|5|5|3
            1063|30014|7|7|4
            1070|30020|Good|G|1
            1071|30020|Average|A|2
            1072|30020|Poor|P|3
            1080|30022|Music System|MS|1
            1081|30022|Alloy Wheels|AW|2
            1082|30022|Fog Lamps|FL|3
            1085|30023|10|10|1
            1090|22556|Recommended|Y|1
            1091|22556|Not Recommended|N|2
            """;

    // tableFieldDependency: id | field shown | controlling field | option that shows it
    static final String DEPENDENCIES = """
            1|30012|30011|1042
            2|30021|30020|1072
            """;

    // cascadingfieldmap: id | cascaded field | parent field | parent option | sort
    static final String CASCADES = """
            1|30014|30013|1050|1
            2|30014|30013|1051|2
            3|30014|30013|1052|3
            """;

    // cascadingfield_valuemap: id | cascade map id | option of the cascaded field
    static final String CASCADE_VALUES = """
            1|1|1061
            2|1|1062
            3|2|1062
            4|3|1062
            5|3|1063
            """;

    // masterfielddataattribute (camera captions): fieldId | caption | timeout (s) | comments | (by) | (date)
    static final String CAPTIONS = """
            30030|Front View|10|The front of the vehicle with the number plate
            30030|Rear View|10|The rear of the vehicle with the number plate
            30030|Left Side|10|The left side, front to rear
            30030|Right Side|10|The right side, front to rear
            30030|Odometer|10|The odometer reading
            30030|Chassis Number|10|The chassis number imprint
            30035|Capture Vehicle Video|30|Walk once around the vehicle
            """;

    // tablefieldmaster: id | formId | fieldId | row headers | column headers | row-wise | column-wise | fixed rows | fixed columns
    static final String TABLES = """
            1|1|30027|4|1|true|false|4|1
            """;

    // tableFieldAttribute: id | formId | table id | header | cell field | cell type | row | column
    static final String TABLE_CELLS = """
            1|1|1|Front Left|30028|TextBox|1|1
            2|1|1|Front Right|30028|TextBox|2|1
            3|1|1|Rear Left|30028|TextBox|3|1
            4|1|1|Rear Right|30028|TextBox|4|1
            """;

    // vehicle_master: id | item (option code) | valid | short | long | make/model | seats | group |
    //                 capacity | body | sub model | make model | modified | risk type
    static final String VEHICLES = """
            1|V001|1|SWIFT|MARUTI SWIFT VXI|MARUTI SWIFT|5|A|1197|HATCHBACK|VXI|MARUTI SWIFT VXI|2024-01-01T00:00:00|FPV
            2|V002|1|CITY|HONDA CITY ZX|HONDA CITY|5|B|1497|SEDAN|ZX|HONDA CITY ZX|2024-01-01T00:00:00|FPV
            3|V003|1|ACTIVA|HONDA ACTIVA 6G|HONDA ACTIVA|2|T|110|SCOOTER|6G|HONDA ACTIVA 6G|2024-01-01T00:00:00|FTW
            4|V004|1|PULSAR|BAJAJ PULSAR 150|BAJAJ PULSAR|2|T|150|MOTORCYCLE|150|BAJAJ PULSAR 150|2024-01-01T00:00:00|FTW
            5|V005|1|ACE|TATA ACE GOLD|TATA ACE|2|G|702|PICKUP|GOLD|TATA ACE GOLD|2024-01-01T00:00:00|FGV
            6|V006|1|INNOVA|TOYOTA INNOVA CRYSTA|TOYOTA INNOVA|7|C|2393|MUV|GX|TOYOTA INNOVA CRYSTA|2024-01-01T00:00:00|FPC
            """;

    public static void main(String[] args) throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();

        sheet(wb, "surveyMaster", new String[]{"ID", "Name", "LastUpdatedBy", "LastUpdatedOn", "Code", "LastPublishedOn"}, rows(SURVEY));

        List<String[]> sections = new ArrayList<>();
        sections.add(new String[]{"101", "1", "Header", "Case Details", "0", "", "1", BY, ON, "true"});
        for (int f = 0; f < FORMS.length; f++) {
            for (String[] p : rows(PAGES)) {
                sections.add(new String[]{String.valueOf(200 + 10 * f + Integer.parseInt(p[0])), "1", FORMS[f], p[1], p[2], p[3], p[4], BY, ON, "false"});
            }
        }
        sheet(wb, "sectionMaster", new String[]{"SecId", "FormId", "Type", "Heading", "IsSub", "Declaration", "Sort", "LastUpdatedBy", "LastUpdatedOn", "IsHeader"}, sections);

        List<String[]> fields = new ArrayList<>();
        int sort = 1;
        for (String[] h : rows(HEADER_FIELDS)) {
            fields.add(new String[]{h[0], h[1], h[2], h[3], h[4], "true", "1", h[5], h[6], "false", BY, ON, "true", String.valueOf(sort++), "true", "false", h[7]});
        }
        for (int f = 0; f < FORMS.length; f++) for (String[] h : rows(FORM_FIELDS)) {
            if (f == 0 || !id(f, h[1]).equals(h[1])) fields.add(new String[]{id(f, h[1]), h[2], h[3], h[4], h[5], "true", "1", h[6], h[7], "false", BY, ON, "false", String.valueOf(sort++), "true", "false", h[8]});
        }
        sheet(wb, "fldMaster", new String[]{"FldId", "Label", "Type", "IsMandatory", "ValidationMsg", "IsActive", "FormId", "Hint", "IsDependent", "HasRemarks", "LastUpdatedBy", "LastUpdatedOn", "IsHeader", "SortOrder", "ShowHeader", "IsReadOnly", "FieldIdentificationID"}, fields);

        List<String[]> options = new ArrayList<>();
        for (int f = 0; f < FORMS.length; f++) for (String[] o : rows(OPTIONS)) {
            if (f == 0 || !id(f, o[1]).equals(o[1])) options.add(new String[]{option(f, o[0]), id(f, o[1]), o[2], o[3], o[4]});
        }
        sheet(wb, "fldDataMaster", new String[]{"Id", "FieldId", "OptionValue", "Code", "SortOrder"}, options);

        List<String[]> subSections = new ArrayList<>();
        for (int f = 0; f < FORMS.length; f++) {
            subSections.add(new String[]{String.valueOf(f + 1), String.valueOf(205 + 10 * f), String.valueOf(202 + 10 * f), "1"});
        }
        sheet(wb, "sectionMap", new String[]{"Id", "SubSecId", "ParentSecId", "SortId"}, subSections);

        List<String[]> fieldSections = new ArrayList<>();
        for (int f = 0; f < FORMS.length; f++) {
            int fieldSort = 1;
            for (String[] h : rows(FORM_FIELDS)) {
                if (!h[0].equals("0")) {
                    fieldSections.add(new String[]{String.valueOf(fieldSections.size() + 1), id(f, h[1]), String.valueOf(200 + 10 * f + Integer.parseInt(h[0])), String.valueOf(fieldSort++)});
                }
            }
            for (String[] h : f == 0 ? rows(HEADER_FIELDS_ON_FORM) : new ArrayList<String[]>()) {
                fieldSections.add(new String[]{String.valueOf(fieldSections.size() + 1), h[1], String.valueOf(200 + 10 * f + Integer.parseInt(h[0])), String.valueOf(fieldSort++)});
            }
        }
        sheet(wb, "fldSecMap", new String[]{"Id", "FieldId", "SectionId", "Sort"}, fieldSections);

        List<String[]> headerSections = new ArrayList<>();
        for (String[] h : rows(HEADER_FIELDS)) {
            headerSections.add(new String[]{String.valueOf(headerSections.size() + 1), h[0], "101", String.valueOf(headerSections.size() + 1)});
        }
        sheet(wb, "headerfldSecMap", new String[]{"Id", "FieldId", "SectionId", "Sort"}, headerSections);

        sheet(wb, "fldDependency", new String[]{"Id", "FieldId", "DependentFieldId", "ValuesId"}, perSet(DEPENDENCIES, "rffo"));

        List<String[]> captions = new ArrayList<>();
        for (String[] c : rows(CAPTIONS)) {
            captions.add(new String[]{c[0], c[1], c[2], c[3], BY, ON});
        }
        sheet(wb, "fldDataAttributeMaster", new String[]{"FieldId", "HeaderName", "Timeout", "Comments", "LastUpdatedBy", "LastUpdatedDate"}, captions);

        sheet(wb, "masFieldTable", new String[]{"Id", "FormId", "FieldId", "NoOfRowHeaders", "NoOfColumnHeaders", "IsRowHeader", "IsColumnHeader", "NoOfFixedRows", "NoOfFixedColumns"}, perSet(TABLES, "r-f"));
        sheet(wb, "FieldTableAttributes", new String[]{"Id", "FormId", "TableFieldId", "HeaderName", "ColumnFieldId", "FieldType", "RowIndex", "ColumnIndex"}, perSet(TABLE_CELLS, "r-r-f"));
        sheet(wb, "cascadedFldMapping", new String[]{"Id", "CascadedFieldId", "ParentFieldId", "ParentFieldValueId", "Sort"}, perSet(CASCADES, "rffo"));
        sheet(wb, "cascadedFieldValue", new String[]{"Id", "CascadedFieldMapId", "CascadedFieldValueId"}, perSet(CASCADE_VALUES, "rro"));
        sheet(wb, "VehicleMaster", new String[]{"MakeModelId", "ItemId", "ValidFlag", "ShortDesc", "LongDesc", "MakeModelDesc", "Seats", "VehicleGroup", "Capacity", "Body", "SubModel", "MakeModel", "ModifiedDateTime", "RiskType"}, rows(VEHICLES));

        try (OutputStream out = new FileOutputStream(args[0])) {
            wb.write(out);
        }
    }

    /** The field's id in form set f. */
    static String id(int f, String id) {
        for (String[] h : rows(FORM_FIELDS)) {
            if (h[1].equals(id) && !SHARED.contains(id)) return String.valueOf(Integer.parseInt(id) + 1000 * f);
        }
        return id;
    }

    /** The option's id in form set f: its own when its field has one. */
    static String option(int f, String id) {
        for (String[] o : rows(OPTIONS)) {
            if (o[0].equals(id) && !id(f, o[1]).equals(o[1])) return String.valueOf(Integer.parseInt(id) + 1000 * f);
        }
        return id;
    }

    /** The rows once a form set, the columns marked r (row id), f (field id), o (option id) made the set's. */
    static List<String[]> perSet(String block, String columns) {
        List<String[]> out = new ArrayList<>();
        for (int f = 0; f < FORMS.length; f++) {
            for (String[] r : rows(block)) {
                String[] c = r.clone();
                for (int i = 0; i < columns.length(); i++) {
                    if (columns.charAt(i) == 'r') c[i] = String.valueOf(Integer.parseInt(r[i]) + 100 * f);
                    if (columns.charAt(i) == 'f') c[i] = id(f, r[i]);
                    if (columns.charAt(i) == 'o') c[i] = option(f, r[i]);
                }
                out.add(c);
            }
        }
        return out;
    }

    static List<String[]> rows(String block) {
        List<String[]> rows = new ArrayList<>();
        for (String line : block.split("\n")) {
            if (!line.isBlank()) rows.add(line.split("\\|", -1));
        }
        return rows;
    }

    /** Header row, then one text cell for every column of every row (blank cells too). */
    static void sheet(HSSFWorkbook wb, String name, String[] header, List<String[]> rows) {
        HSSFSheet sheet = wb.createSheet(name);
        write(sheet.createRow(0), header);
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            if (row.length != header.length) {
                throw new IllegalArgumentException(name + " row " + (i + 1) + ": " + row.length + " cells, expected " + header.length);
            }
            write(sheet.createRow(i + 1), row);
        }
    }

    static void write(HSSFRow row, String[] cells) {
        for (int c = 0; c < cells.length; c++) {
            row.createCell(c).setCellValue(cells[c]);
        }
    }
}
