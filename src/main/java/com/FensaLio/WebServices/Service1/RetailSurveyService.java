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

import org.b.a.g;
import org.b.a.h;
import org.b.a.i;
import org.b.a.j;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds SOAP requests by hand against soapUrl. soapUrl starts empty, so it must be set through
 * setSoapUrl before any call.
 */
public class RetailSurveyService {

    public String soapUrl = "";
    public int timeout = 120000;
    String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
            "Aug", "Sep", "Oct", "Nov", "Dec"};
    String naValue = "NA";
    Context context;
    private String unusedText = "";
    public ErrorListener errorListener;

    public RetailSurveyService(Context context) {
        this.context = context;
    }

    /**
     * Unlike sendSurvey, this method lets transport and parse errors propagate to the caller and
     * does not use errorListener. Returns the text of the result.
     */
    public String changePassword(String userName, String oldPassword,
                                 String newPassword) throws IOException, XmlPullParserException {
        String failureResult = "";
        j soapEnvelope = new j(110);
        soapEnvelope.o = true;
        soapEnvelope.p = true;

        h requestObject = new h(context.getString(R.string.service_name_space), "ChangePassword");

        g property = new g();

        {
            property.a("userName");
            property.a(String.class);
            property.b((Object) userName);
            property.b(context.getString(R.string.service_name_space));
            requestObject.a(property);
        }

        property = new g();
        {
            property.a("oldPassword");
            property.a(String.class);
            property.b((Object) oldPassword);
            property.b(context.getString(R.string.service_name_space));
            requestObject.a(property);
        }

        property = new g();
        {
            property.a("newPassword");
            property.a(String.class);
            property.b((Object) newPassword);
            property.b(context.getString(R.string.service_name_space));
            requestObject.a(property);
        }

        soapEnvelope.a(requestObject);

        // The SOAP action is the namespace resource followed directly by the interface and
        // operation name, with nothing inserted between them.
        org.b.b.a_2 androidHttpTransport = new org.b.b.a_2(soapUrl, timeout);
        androidHttpTransport.d = true;

        // Invoke the service call with soap request info
        androidHttpTransport.a(context.getString(R.string.service_name_space)
                + "IEvidensRetailService/ChangePassword", soapEnvelope);

        // Debug the response XML
        EvidensFramework.logger.logEvent(null, "Service1 : ChangePassword", androidHttpTransport.f, "Debug");

        // Get the result from the soap body
        i result = (i) soapEnvelope.a();

        // A reply of another type than the one cast to throws ClassCastException, which also
        // propagates.
        failureResult = result.toString();

        return failureResult;
    }

    public void setSoapUrl(String soapUrl) {
        this.soapUrl = soapUrl;
    }

    /**
     * Never returns null. Failures go to errorListener when it is set, are logged, and are written
     * to a log file. The list keeps whatever items were added before the failure, so it may be
     * partial or empty.
     */
    public List<SurveyItem> sendSurvey(String imeiNumber) {
        List<SurveyItem> list = new ArrayList<>();

        j envelope = new j(110);
        envelope.o = true;
        envelope.p = true;

        //BigInteger adapter
        BigIntegerAdapter bigIntegerAdapter = new BigIntegerAdapter();
        // The imeiNumber property below is declared as BigInteger while the value given is a
        // String. The adapter is registered on the envelope before the request is sent.
        bigIntegerAdapter.register(envelope);

        h requestObject = new h(context.getString(R.string.service_name_space), "SendSurvey");
        g property = new g();

        {
            property.a("imeiNumber");
            property.a(BigInteger.class);
            property.b((Object) imeiNumber);
            property.b(context.getString(R.string.service_name_space));
            requestObject.a(property);
        }
        envelope.a(requestObject);

        org.b.b.a_2 androidHttpTransport = new org.b.b.a_2(soapUrl, timeout);
        androidHttpTransport.d = true;
        try {
            // Invoke the service call with soap request info
            androidHttpTransport.a(context.getString(R.string.service_name_space)
                    + "IEvidensRetailService/SendSurvey", envelope);

            Logger.logError("Request", androidHttpTransport.e);
            Logger.logError("Response Dump", androidHttpTransport.f);
            Calendar c = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the +1, and HOUR is the 12-hour field, with no
            // zero padding. For example, the 5th of March at 14:07:09 gives 5_3_<year>_2_7_9.
            String fileName = c.get(Calendar.DAY_OF_MONTH) + "_" + (c.get(Calendar.MONTH) + 1) + "_" + c.get(Calendar.YEAR) + "_"  + c.get(Calendar.HOUR) + "_" + c.get(Calendar.MINUTE) + "_" + c.get(Calendar.SECOND);

            // The request dump and the response dump are both written under this same file name
            // and tag.
            String request = androidHttpTransport.e + "";
            LogFileWriter.writeLog(fileName, request, "Service1:SendSurvey");
            String response = androidHttpTransport.f + "";
            LogFileWriter.writeLog(fileName,response,"Service1:SendSurvey");
            h result = (h) envelope.a();
            SurveyList resultList = new SurveyList(result);
            Logger.logError("Survey ID", "" + resultList.size());

            for (SurveyRecord surveyRecord : resultList) {
                SurveyItem surveyItem = new SurveyItem();
                surveyItem.setId((int) surveyRecord.id);
                surveyItem.setSurveyName(surveyRecord.surveyName);
                surveyItem.setSurveyCode(surveyRecord.surveyCode);
                surveyItem.setLastUpdatedBy(surveyRecord.lastUpdatedBy);
                surveyItem.setLastUpdatedDate(surveyRecord.lastUpdatedDate);
                list.add(surveyItem);
            }
        } catch (Exception e) {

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
