/*
 * Network helpers that fetch small pages over HTTP and pick values out of them with plain string
 * searches. GetLogoShow downloads a settings page and gives false only when the segment for the
 * given version mentions "false" after its tag. register sends a serial and a key, then reads the
 * TAG and TEXT attributes from the returned FORM markup to build a result message. Both decode the
 * body as GB2312 after readInputStream has collected it.
 */
package com.belvodex.board.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvodex.board.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class InternetFunction {
    /**
     * Supplies string resources and the connectivity service; DonviewApp passes itself.
     */
    private Context activity;

    public InternetFunction(Context _app) {
        activity = _app;
    }

    /**
     * Returns "true" on success, otherwise a message string.
     */
    public String InternetRegister(String sn, String cdkey) {
        return register(sn, cdkey);
    }

    /**
     * Any connect or parse exception returns bShow as passed; otherwise the result is true unless
     * the version's segment says false.
     */
    public boolean GetLogoShow(String Ver, boolean bShow) {
        try {
            URL url = new URL("http://www.vendor-site.example/logo/servicelocale.html");
            HttpURLConnection Connection = (HttpURLConnection) url.openConnection();
            Connection.setRequestMethod("GET");
            Connection.setConnectTimeout(10 * 1000);
            InputStream inputStream = Connection.getInputStream();
            byte[] data = readInputStream(inputStream);
            String result = new String(data, "gb2312");
            // E.g. for text "... V tag="false"/>" with Ver "V", the slice from V up to the first
            // "/>" is cut past "tag" and four more characters, still holds false, and false is
            // returned.
            if (result.indexOf(Ver) > 0) {
                String temp = result.substring(result.indexOf(Ver));
                temp = temp.substring(0, temp.indexOf("/>"));
                temp = temp.substring(temp.indexOf("tag") + 4);
                if (temp.indexOf("false") >= 0)
                    return false;
            }
            // Reached when the version is not found or its tag does not contain false.
            bShow = true;
        } catch (Exception ex) {
        }
        return bShow;
    }

    private String register(String sn, String cdkey) {
        // A key must be exactly 23 characters; otherwise the length-error string comes back
        // without any network call.
        if (cdkey.length() != 23)
            return activity.getResources().getString(R.string.lenerror);

        //Judge the network status
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        String resMsg = "";
        // The request is made only with an active, available network; otherwise the network-error
        // string is returned.
        if (activeNetInfo != null && activeNetInfo.isAvailable()) {
            String url = "http://www.vendor-site.example/cgi-bin/snkey/snkey?action=2&cdkey=" + cdkey + "&speccode=" + sn;
            try {
                URL urlPath = new URL(url);
                HttpURLConnection Connection = (HttpURLConnection) urlPath.openConnection();
                Connection.setRequestMethod("GET");
                //setting time out
                Connection.setConnectTimeout(10 * 1000);
                //Get the file input stream
                InputStream inputStream = Connection.getInputStream();
                //stream to string
                byte[] data = readInputStream(inputStream);
                String result = new String(data, "gb2312");
                String FORM = "";
                // Parsing starts at the first <FORM>; a page without it yields the
                // communication-error string.
                if (result.indexOf("<FORM>") > -1)
                    FORM = result.substring(result.indexOf("<FORM>"));
                if (FORM.length() > 0) {
                    // errorMsg runs from just after the errorMsg name to the first "/>" in FORM,
                    // and TAG and TEXT are the quoted values after its TAG= and TEXT=.
                    String errorMsg = FORM.substring(FORM.indexOf("errorMsg") + 8, FORM.indexOf("/>") + 2);

                    String temp = errorMsg.substring(errorMsg.indexOf("TAG=\"") + 5, errorMsg.indexOf("TEXT"));
                    String TAG = temp.substring(0, temp.indexOf("\""));

                    temp = errorMsg.substring(errorMsg.indexOf("TEXT=\"") + 6, errorMsg.indexOf("/>"));
                    String TEXT = temp.substring(0, temp.indexOf("\""));
                    // A TAG of false, in any case, returns the server's TEXT as the message.
                    if ("false".equalsIgnoreCase(TAG)) {
                        resMsg = TEXT;
                    } else {
                        temp = FORM.substring(FORM.indexOf("tzm") + 3, FORM.indexOf("</FORM>"));
                        String tzmFORM = temp.substring(0, temp.indexOf("/>") + 2);
                        temp = tzmFORM.substring(tzmFORM.indexOf("TEXT=\"") + 6, tzmFORM.indexOf("/>"));
                        String tzm = temp.substring(0, temp.indexOf("\""));

                        // The tzm TEXT must equal sn, ignoring case, or the tzm-error string is
                        // returned; only then is zcm read and "true" returned.
                        if (tzm.equalsIgnoreCase(sn) == false)
                            resMsg = activity.getResources().getString(R.string.tzmerror);
                        else {
                            temp = FORM.substring(FORM.indexOf("zcm") + 3, FORM.indexOf("</FORM>"));
                            String zcmForm = temp.substring(0, temp.indexOf("/>") + 2);
                            temp = zcmForm.substring(zcmForm.indexOf("TEXT=\"") + 6, zcmForm.indexOf("/>"));
                            resMsg = "true";
                            String zcm = temp.substring(0, temp.indexOf("\""));
                        }
                    }
                } else {
                    resMsg = activity.getResources().getString(R.string.comerror);
                }
            } catch (Exception e) {
                // Any exception becomes the result text via toString, so callers get a message
                // rather than an exception.
                resMsg = e.toString();
            }
        } else
            resMsg = activity.getResources().getString(R.string.neterror);
        return resMsg;
    }

    /**
     * Reads to end of stream, closes it and returns all bytes; the whole body is held in memory.
     */
    private byte[] readInputStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream Stream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            Stream.write(buffer, 0, len);
        }
        inputStream.close();
        return Stream.toByteArray();
    }
}
