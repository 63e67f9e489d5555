/*
 * Calls the retail SOAP service through ksoap2. Each method builds a .NET-style envelope in the
 * service_name_space namespace, posts it to soapUrl with a 120-second timeout and reads the reply.
 * changePassword returns the reply's primitive value and lets exceptions reach its caller.
 * sendSurvey maps returned records into SurveyItem objects, writes the raw request and response to
 * log files, and reports failures through errorListener instead of throwing. setSoapUrl has to be
 * called first, since soapUrl starts empty.
 */
package com.FensaLio.WebServices.Service1;

import android.content.Context;

import com.example.model.SurveyItem;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.sync.BigIntegerAdapter;
import com.dorridex.generali.utils.LogFileWriter;
import com.dorridex.generali.utils.Logger;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class RetailSurveyService {

    public String soapUrl = "";
    public int timeout = 120000;
    String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
            "Aug", "Sep", "Oct", "Nov", "Dec"};
    String naValue = "NA";
    Context context;
    private String unusedText = "";
    /**
     * Optional; when set, sendSurvey hands it each exception it catches.
     */
    public ErrorListener errorListener;

    public RetailSurveyService(Context context) {
        this.context = context;
    }

    public String changePassword(String userName, String oldPassword,
                                 String newPassword) throws IOException, XmlPullParserException {
        String failureResult = "";
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        // dotNet switches ksoap2 to .NET-style element qualification, and implicitTypes leaves
        // type attributes out of the request.
        soapEnvelope.dotNet = true;
        soapEnvelope.implicitTypes = true;

        SoapObject requestObject = new SoapObject(context.getString(R.string.service_name_space), "ChangePassword");

        // Each parameter gets its own PropertyInfo with name, String type, value and namespace,
        // added in the order userName, oldPassword, newPassword.
        PropertyInfo property = new PropertyInfo();

        {
            property.setName("userName");
            property.setType(String.class);
            property.setValue(userName);
            property.setNamespace(context.getString(R.string.service_name_space));
            requestObject.addProperty(property);
        }

        property = new PropertyInfo();
        {
            property.setName("oldPassword");
            property.setType(String.class);
            property.setValue(oldPassword);
            property.setNamespace(context.getString(R.string.service_name_space));
            requestObject.addProperty(property);
        }

        property = new PropertyInfo();
        {
            property.setName("newPassword");
            property.setType(String.class);
            property.setValue(newPassword);
            property.setNamespace(context.getString(R.string.service_name_space));
            requestObject.addProperty(property);
        }

        soapEnvelope.setOutputSoapObject(requestObject);

        // The SOAP action is the namespace with IEvidensRetailService/ChangePassword appended
        // directly, so a namespace ns/ gives ns/IEvidensRetailService/ChangePassword.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(soapUrl, timeout);
        // debug makes the transport keep the raw request and response text that the log calls
        // read.
        androidHttpTransport.debug = true;

        // Invoke the service call with soap request info
        androidHttpTransport.call(context.getString(R.string.service_name_space)
                + "IEvidensRetailService/ChangePassword", soapEnvelope);

        // Debug the response XML
        EvidensFramework.logger.logEvent(null, "Service1 : ChangePassword", androidHttpTransport.responseDump, "Debug");

        // Get the result from the soap body
        SoapPrimitive result = (SoapPrimitive) soapEnvelope.getResponse();

        // The reply has to be a primitive: a complex reply fails the cast above and a missing one
        // fails here, and both reach the caller as exceptions.
        failureResult = result.toString();

        return failureResult;
    }

    public void setSoapUrl(String soapUrl) {
        this.soapUrl = soapUrl;
    }

    public List<SurveyItem> sendSurvey(String imeiNumber) {
        List<SurveyItem> list = new ArrayList<>();

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
        envelope.dotNet = true;
        envelope.implicitTypes = true;

        //BigInteger adapter
        BigIntegerAdapter bigIntegerAdapter = new BigIntegerAdapter();
        // Registered on this envelope before the request is built; imeiNumber is then declared as
        // BigInteger while its value stays the string passed in.
        bigIntegerAdapter.register(envelope);

        SoapObject requestObject = new SoapObject(context.getString(R.string.service_name_space), "SendSurvey");
        PropertyInfo property = new PropertyInfo();

        {
            property.setName("imeiNumber");
            property.setType(BigInteger.class);
            property.setValue(imeiNumber);
            property.setNamespace(context.getString(R.string.service_name_space));
            requestObject.addProperty(property);
        }
        envelope.setOutputSoapObject(requestObject);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(soapUrl, timeout);
        androidHttpTransport.debug = true;
        try {
            // Invoke the service call with soap request info
            androidHttpTransport.call(context.getString(R.string.service_name_space)
                    + "IEvidensRetailService/SendSurvey", envelope);

            Logger.logError("Request", androidHttpTransport.requestDump);
            Logger.logError("Response Dump", androidHttpTransport.responseDump);
            Calendar c = Calendar.getInstance();
            // Name is day_month_year_hour_minute_second. MONTH is zero-based, hence the +1, and
            // HOUR is the 12-hour field, so 14:07:09 on day 5 with MONTH 2 gives 5_3_Y_2_7_9 for
            // year Y; calls in the same second share a name.
            String fileName = c.get(Calendar.DAY_OF_MONTH) + "_" + (c.get(Calendar.MONTH) + 1) + "_" + c.get(Calendar.YEAR) + "_"  + c.get(Calendar.HOUR) + "_" + c.get(Calendar.MINUTE) + "_" + c.get(Calendar.SECOND);

            // Appending an empty string turns a null dump into the text null; the request and the
            // response go to the same file name under one tag.
            String request = androidHttpTransport.requestDump + "";
            LogFileWriter.writeLog(fileName, request, "Service1:SendSurvey");
            String response = androidHttpTransport.responseDump + "";
            LogFileWriter.writeLog(fileName,response,"Service1:SendSurvey");
            // The reply has to be a complex object; SurveyList is built from it and iterated as
            // SurveyRecord entries.
            SoapObject result = (SoapObject) envelope.getResponse();
            SurveyList resultList = new SurveyList(result);
            Logger.logError("Survey ID", "" + resultList.size());

            for (SurveyRecord surveyRecord : resultList) {
                SurveyItem surveyItem = new SurveyItem();
                surveyItem.setSurveyId((int) surveyRecord.id);
                surveyItem.setSurveyName(surveyRecord.surveyName);
                surveyItem.setSurveyCode(surveyRecord.surveyCode);
                surveyItem.setLastUpdatedBy(surveyRecord.lastUpdatedBy);
                surveyItem.setLastUpdatedOn(surveyRecord.lastUpdatedDate);
                surveyItem.setLastPublishedOn(surveyRecord.lastPublishedDate);
                list.add(surveyItem);
            }
        } catch (Exception e) {

            // Items are appended one at a time, so after a failure the method still returns list:
            // empty when the call failed, partly filled when mapping stopped midway.
            if (this.errorListener != null) {
                errorListener.onError(e);
            }

            Logger.logException(e);

            Calendar c = Calendar.getInstance();
            String fileName = c.get(Calendar.DAY_OF_MONTH) + "_" + (c.get(Calendar.MONTH) + 1) + "_" + c.get(Calendar.YEAR)+ "_"  + c.get(Calendar.HOUR) + "_" + c.get(Calendar.MINUTE) + "_" + c.get(Calendar.SECOND);
            LogFileWriter.writeLog(fileName,e.getMessage(),"Service1:SendSurvey");

        }


        return list;
    }
}
