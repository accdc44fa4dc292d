/*
 * Posts requests to Global.SMART_NOTICE_URL with a job id appended, and returns the reply as text,
 * or as bytes in connectionToByte. Every request carries the app version name, client type
 * "android" and language "ko"; all methods except connectionToByte also send the secure token read
 * from preferences. JSON bodies use DefaultHttpClient, and multipart uploads use
 * MultipartEntityBuilder or a hand-written HttpURLConnection body. The private readers at the end
 * turn response streams into strings or bytes. Most failures come back as Global.SERVER_FAIL or
 * Global.NETWORK_FAIL, or as null for bytes, instead of as exceptions. Each call builds its own
 * client, so calls share no state.
 */
package com.lorritia.smartnotice.net;

import android.content.Context;
import android.util.Log;

import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.util.CommonUtil;
import com.lorritia.smartnotice.util.LogUtil;
import com.lorritia.smartnotice.util.PrefUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.simple.JSONObject;

public class HttpUtil {

    /**
     * Posts only the four common fields, in a JSON object built here, to the job's URL and returns
     * the body text; the caller supplies no parameters of its own.
     */
    public static String splash_connection(String jobId, Context mContext) throws IOException {
        Log.d(Global.NETWORK_TAG, "jobId: " + jobId + "    context: " + mContext);

        InputStream is = null;
        String result = "";

        /**
         * default parameters to data
         */
        JSONObject obj = new JSONObject();

        /**
         * parsing parameters to JSON Object
         */
        String versionName = CommonUtil.getVersionName(mContext);
        // The token is read fresh on each call and appears in the log only masked, as "****" or
        // "null".
        String secure_token = PrefUtil.getInstance(mContext).getStringPref(Global.SECURE_TOKEN);
        Log.d(Global.NETWORK_TAG, "versionName: " + versionName + "    secure_token: " + (secure_token == null ? "null" : "****"));

        // A null token is still put under its key and is serialized as a JSON null.
        obj.put("$version", versionName);
        obj.put("$client_type", "android");
        obj.put("$secure_token", secure_token);
        obj.put("$language", "ko");

        try {
            // 1. create HttpClient
            String url = Global.SMART_NOTICE_URL + jobId;
            Log.d(Global.NETWORK_TAG, "===========================url: " + url);

            // A new client is made for each call, so no connections are pooled between calls.
            HttpClient httpclient = new DefaultHttpClient();

            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);

            // Only the connect timeout is set, to 15000 ms; reading the reply relies on the
            // client's default socket timeout.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);

            // 3. build jsonObject
            String json = obj.toString();

            // 5. set json to StringEntity
            StringEntity en = new StringEntity(json, "utf-8");
            // The JSON content type is set on the entity and again as a request header below.
            en.setContentType(new BasicHeader("Content-Type", "application/json"));

            // 6. set httpPost Entity
            httpPost.setEntity(en);

            // 7. Set some headers to inform server about the type of the
            // content
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // 8. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // 9. receive response as inputStream
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            Log.d(Global.NETWORK_TAG, "responseCode: " + responseCode);

            // 200 and 202 return the body and 404 and 500 return SERVER_FAIL; any other code keeps
            // the initial empty string, so a 401, for example, returns "".
            if (responseCode == 200 || responseCode == 202) {

                is = httpResponse.getEntity().getContent();

                // A null content stream leaves the result empty.
                if (is != null)
                    result = convertInputStreamToString(is);

                Log.d(Global.NETWORK_TAG, "result: " + result);

            } else if (responseCode == 404 || responseCode == 500) {

                result = Global.SERVER_FAIL;

            }

        } catch (UnknownHostException he) {
            // Every exception caught in this chain, including timeouts and unknown hosts, maps to
            // the same NETWORK_FAIL result.
            he.printStackTrace();
            result = Global.NETWORK_FAIL; // An Exception has occurred!
        } catch (ConnectTimeoutException ce) {
            ce.printStackTrace();
            result = Global.NETWORK_FAIL; // An Exception has occurred!
        } catch (IOException ie) {
            ie.printStackTrace();
            result = Global.NETWORK_FAIL; // An Exception has occurred!
        } catch (Exception e) {
            e.printStackTrace();
            result = Global.NETWORK_FAIL; // An Exception has occurred!
        } finally {
            // The stream is closed here again in case reading stopped early; an IOException from
            // this close is not caught and reaches the caller.
            if (is != null)
                is.close();
        }

        // 11. return result
        return result;
    }


    /**
     * This function can post multi parameter to server and return result from server.
     * @param jobId
     * @param obj
     * @param mContext
     * @return  result which get from server
     * @throws IOException
     */
    public static String connection(String jobId, JSONObject obj, Context mContext) throws IOException {

        // Follows the same flow as splash_connection, but the common fields are put into the
        // caller's obj. The call therefore changes that object and overwrites any caller keys with
        // the same names.
        InputStream is = null;
        String result = "";

        /**
         * parsing parameters to JSON Object
         */
        String versionName = CommonUtil.getVersionName(mContext);
        String secure_token = PrefUtil.getInstance(mContext).getStringPref(Global.SECURE_TOKEN);

        obj.put("$version", versionName);
        obj.put("$client_type", "android");
        obj.put("$secure_token", secure_token);
        obj.put("$language", "ko");

        try {
            // 1. create HttpClient
            String url = Global.SMART_NOTICE_URL + jobId;

            HttpClient httpclient = new DefaultHttpClient();

            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);

            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);

            // 3. build jsonObject
            String json = obj.toString();
            Log.d(Global.NETWORK_TAG, "connection_url: " + url);
            // The parameters are copied before logging so the token can be masked in the copy,
            // while obj still carries the real token into the request body.
            JSONObject logObj = new JSONObject();
            logObj.putAll(obj);
            logObj.put("$secure_token", secure_token == null ? "null" : "****");
            Log.d(Global.NETWORK_TAG, "connection_parameter: " + logObj.toString() );

            // 5. set json to StringEntity
            StringEntity en = new StringEntity(json, "utf-8");
            en.setContentType(new BasicHeader("Content-Type", "application/json"));

            // 6. set httpPost Entity
            httpPost.setEntity(en);

            // 7. Set some headers to inform server about the type of the
            // content
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader( "Content-type", "application/json");
            Log.d(Global.NETWORK_TAG, "httpResponse : " + httpPost);

            // 8. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);
            Log.d(Global.NETWORK_TAG, "HttpResponse httpResponse : " + httpPost);

            // 9. receive response as inputStream
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            Log.d(Global.NETWORK_TAG, "responseCode: " + responseCode);

            // Uses the same status mapping as splash_connection: the body on 200 or 202,
            // SERVER_FAIL on 404 or 500, and an empty string otherwise.
            if (responseCode == 200 || responseCode == 202) {

                is = httpResponse.getEntity().getContent();

                if (is != null)
                    result = convertInputStreamToString(is);

                Log.d(Global.NETWORK_TAG, "result: " + result);

            } else if (responseCode == 404 || responseCode == 500) {

                result = Global.SERVER_FAIL;

            }

        } catch (UnknownHostException he) {
            he.printStackTrace();
            result = Global.NETWORK_FAIL; // An Exception has occurred!
        } catch (ConnectTimeoutException ce) {
            ce.printStackTrace();
            result = Global.NETWORK_FAIL; // An Exception has occurred!
        } catch (IOException ie) {
            ie.printStackTrace();
            result = Global.NETWORK_FAIL; // An Exception has occurred!
        } catch (Exception e) {
            e.printStackTrace();
            result = Global.NETWORK_FAIL; // An Exception has occurred!
        } finally {
            // An IOException from this close is not caught and propagates to the caller instead of
            // becoming NETWORK_FAIL.
            if (is != null)
                is.close();
        }

        // 11. return result
        return result;
    }

    /**
     * Uploads an article as multipart/form-data: the common fields, article id and type, contents,
     * department list, the two delete flags and an optional file. The reply body is read whatever
     * the status.
     */
    public static String connMultipartFormData(String jobId, String article_id, String article_type, String contents, String filePath,
                                           String dept_list, String image_del_yn, String file_del_yn, Context mContext) throws IOException {
        String returnValue = "";

        String versionName = CommonUtil.getVersionName(mContext);
        String secure_token = PrefUtil.getInstance(mContext).getStringPref(Global.SECURE_TOKEN);

        String url = Global.SMART_NOTICE_URL + jobId;

        // The boundary is made distinct per request by appending the current time in milliseconds.
        String boundary = "-------------------------" + System.currentTimeMillis();

        Log.d(Global.NETWORK_TAG, "url: " + url);

        try {
            // No timeout is configured on this client, unlike in the JSON methods.
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost( url );

            // 7. POST 값과 이미지 바이트를 전달하기 위한 부분
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setBoundary(boundary);
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.setCharset(Charset.forName( "UTF-8" ));

            builder.addTextBody( "$version", versionName);
            builder.addTextBody( "$language", "ko");
            builder.addTextBody( "$client_type", "android");
            builder.addTextBody( "$secure_token", secure_token);
            builder.addTextBody( "article_id", article_id);
            builder.addTextBody( "article_type", article_type);
            // Unlike the other text fields, contents gets an explicit UTF-8 text/plain content
            // type.
            builder.addTextBody("contents",
                    contents,
                    ContentType.create("text/plain", MIME.UTF8_CHARSET));
            builder.addTextBody( "dept_list", dept_list);
            builder.addTextBody( "image_del_yn", image_del_yn);
            builder.addTextBody( "file_del_yn", file_del_yn);
            // An empty filePath sends no file part; a null filePath throws inside the try and
            // yields NETWORK_FAIL.
            if(!filePath.equals("")){
                // 5. 이미지 파일 지정
                File file = new File(filePath);

                // 6. 파일 이름 지정
                builder.addBinaryBody("file", file);
            }

            // 8. 서버에 전송하기 위해 준비된 httpEntity를 httpPost에 전달
            HttpEntity entity = builder.build();
            httpPost.setEntity(entity);

            // 9. 서버와의 통신을 위해 httpClient를 통해 데이터 전송(요청)
            HttpResponse response = httpClient.execute( httpPost );

            // 응답 메시지로부터 보낸이의 코드(200or400)를 받아옴
            StatusLine statusLine = response.getStatusLine();
            int responseCode = statusLine.getStatusCode();
            Log.d(Global.TAG,"responseCode: " + responseCode);

            // The reply is read before the status is checked, so codes other than 404 and 500,
            // such as 400, return the server's text unchanged; the read also shuts the client
            // down.
            HttpEntity httpEntity = response.getEntity();

            // 2. 서버가 보낸 데이터 읽기
            returnValue = readMultipartAnswer(httpEntity, httpClient);
            if (responseCode == 404 || responseCode == 500) {
                returnValue = Global.SERVER_FAIL;
            }
            Log.d(Global.TAG, "multipart/form-data result: " + returnValue);

        } catch ( Exception e ) {
            e.printStackTrace();
            // Any exception, including one raised while the file is read during sending, returns
            // NETWORK_FAIL.
            returnValue = Global.NETWORK_FAIL;
        }

        return returnValue;
    }

    /**
     * Shorter upload variant that sends the common fields, contents, department list and an
     * optional file, with no article id, type or delete flags; otherwise it behaves like the
     * overload above.
     */
    public static String connMultipartFormData(String jobId, String contents, String dept_list, String filePath, Context mContext) throws IOException {
        String returnValue = "";

        String versionName = CommonUtil.getVersionName(mContext);
        String secure_token = PrefUtil.getInstance(mContext).getStringPref(Global.SECURE_TOKEN);

        String url = Global.SMART_NOTICE_URL + jobId;

        String boundary = "-------------------------" + System.currentTimeMillis();

        Log.d(Global.NETWORK_TAG, "url: " + url);

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost( url );

            // 7. POST 값과 이미지 바이트를 전달하기 위한 부분
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setBoundary(boundary);
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.setCharset(Charset.forName( "UTF-8" ));

            builder.addTextBody( "$version", versionName);
            builder.addTextBody( "$language", "ko");
            builder.addTextBody( "$client_type", "android");
            builder.addTextBody( "$secure_token", secure_token);
            builder.addTextBody("contents",
                    contents,
                    ContentType.create("text/plain", MIME.UTF8_CHARSET));
            builder.addTextBody( "dept_list", dept_list);
            // As above, an empty filePath means no file part is sent.
            if(!filePath.equals("")){
                // 5. 이미지 파일 지정
                File file = new File(filePath);

                // 6. 파일 이름 지정
                builder.addBinaryBody("file", file);
            }

            // 8. 서버에 전송하기 위해 준비된 httpEntity를 httpPost에 전달
            HttpEntity entity = builder.build();
            httpPost.setEntity(entity);

            // 9. 서버와의 통신을 위해 httpClient를 통해 데이터 전송(요청)
            HttpResponse response = httpClient.execute( httpPost );

            // 응답 메시지로부터 보낸이의 코드(200or400)를 받아옴
            StatusLine statusLine = response.getStatusLine();
            int responseCode = statusLine.getStatusCode();
            Log.d(Global.TAG,"responseCode: " + responseCode);

            HttpEntity httpEntity = response.getEntity();

            // 2. 서버가 보낸 데이터 읽기
            returnValue = readMultipartAnswer(httpEntity, httpClient);
            // As above, only 404 and 500 replace the body read from the reply.
            if (responseCode == 404 || responseCode == 500) {
                returnValue = Global.SERVER_FAIL;
            }
            Log.d(Global.TAG, "multipart/form-data result: " + returnValue);

        } catch ( Exception e ) {
            e.printStackTrace();
            returnValue = Global.NETWORK_FAIL;
        }

        return returnValue;
    }

    /**
     * Sends the same fields as the short connMultipartFormData overload, but writes the multipart
     * body by hand over HttpURLConnection and decodes the reply as EUC-KR.
     */
    public static String connectionFormData(String jobId, String contents, String dept_list, String filePath, Context mContext) throws IOException {
        String returnValue = "";

        FileInputStream fileInputStream = null;

        String versionName = CommonUtil.getVersionName(mContext);
        String secure_token = PrefUtil.getInstance(mContext).getStringPref(Global.SECURE_TOKEN);

        String uploadFilename = "";

        // The file is opened before the try, so a missing file throws FileNotFoundException to the
        // caller instead of returning NETWORK_FAIL; filePath must not be null.
        if(!filePath.equals("")){
            String uploadFile = filePath;

            File sourceFile = new File(uploadFile);
            // Only the file's name, without its directory, goes into the part's filename header.
            uploadFilename = sourceFile.getName();

            Log.d(Global.TAG,"filename: " + uploadFilename);
            Log.d(Global.TAG,"uploadFilePath: " + uploadFile);
            fileInputStream = new FileInputStream(uploadFile);
        }

        String url = Global.SMART_NOTICE_URL + jobId;

        // The boundary is "Sn", the current time in milliseconds, then "Sn"; it must match the
        // Content-Type header set below.
        String boundary = "Sn" + System.currentTimeMillis() + "Sn";

        Log.d(Global.NETWORK_TAG, "url: " + url);

        HttpURLConnection conn = null;
        DataOutputStream dos = null;

        try {
            // 1. open the connection

            URL connectUrl = new URL(url);
            conn = (HttpURLConnection) connectUrl.openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Output must be enabled to send a body and input to read the reply; caching is turned
            // off for this request.
            conn.setUseCaches(false);

            // 2. make POST request to the given URL
            conn.setRequestMethod("POST");

            // The read and connect timeouts are both 30000 ms here, double the connect timeout of
            // the JSON methods.
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            conn.connect();

            dos = new DataOutputStream(conn.getOutputStream());

            // version
            dos.write(("--" + boundary + "\r\n").getBytes());
            dos.write("Content-Type: text/plain\r\n".getBytes());
            dos.write("Content-Disposition: form-data; name=\"$version\"\r\n".getBytes());
            dos.write(("\r\n" + versionName + "\r\n").getBytes());

            // client_type
            dos.write(("--" + boundary + "\r\n").getBytes());
            dos.write("Content-Type: text/plain\r\n".getBytes());
            dos.write("Content-Disposition: form-data; name=\"$client_type\"\r\n".getBytes());
            dos.write("\r\nandroid\r\n".getBytes());

            // language
            dos.write(("--" + boundary + "\r\n").getBytes());
            dos.write("Content-Type: text/plain\r\n".getBytes());
            dos.write("Content-Disposition: form-data; name=\"$language\"\r\n".getBytes());
            dos.write("\r\nko\r\n".getBytes());

            // secure_token
            dos.write(("--" + boundary + "\r\n").getBytes());
            dos.write("Content-Type: text/plain\r\n".getBytes());
            dos.write("Content-Disposition: form-data; name=\"$secure_token\"\r\n".getBytes());
            // A null token is written as the literal text "null" through string concatenation.
            dos.write(("\r\n" + secure_token + "\r\n").getBytes());

            // contents
            dos.write(("--" + boundary + "\r\n").getBytes());
            dos.write("Content-Type: text/plain\r\n".getBytes());
            dos.write("Content-Disposition: form-data; name=\"contents\"\r\n".getBytes());
            dos.write(("\r\n" + contents + "\r\n").getBytes());

            // dept_list
            dos.write(("--" + boundary + "\r\n").getBytes());
            dos.write("Content-Type: text/plain\r\n".getBytes());
            dos.write("Content-Disposition: form-data; name=\"dept_list\"\r\n".getBytes());
            dos.write(("\r\n" + dept_list + "\r\n").getBytes());

            // file
            if(!filePath.equals("")){
                // The file part is written with writeBytes, which keeps only the low eight bits of
                // each char of the header, filename included.
                dos.writeBytes("--" + boundary + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + uploadFilename + "\"\r\n");
                dos.writeBytes("\r\n");

                // The chunk size is what available() reports, capped at 1 MiB. For example, a 2.5
                // MiB file goes out in chunks of 1, 1 and 0.5 MiB, and the loop ends when
                // available() reports 0 and the zero-length read returns 0.
                int bytesAvailable = fileInputStream.available();
                int maxBufferSize  = 1024 * 1024;
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];

                int byteRead  = fileInputStream.read(buffer, 0, bufferSize);

                while (byteRead > 0) {
                    dos.write(buffer, 0, byteRead);
                    bufferSize  = Math.min(fileInputStream.available(), maxBufferSize);
                    byteRead = fileInputStream.read(buffer, 0, bufferSize);
                }
            }
            // A final CRLF ends the body and is written whether or not a file part was sent.
            dos.writeBytes("\r\n");

            //close the streams
            if(fileInputStream != null)
                fileInputStream.close();

            // The flush pushes out any buffered body bytes before getResponseCode completes the
            // request.
            dos.flush();

            // 9. receive response as inputStream
            int responseCode = conn.getResponseCode();
            Log.d(Global.TAG, "responseCode: " + responseCode);

            // getInputStream throws IOException for status codes of 400 and above, so here 404 and
            // 500 end as NETWORK_FAIL rather than SERVER_FAIL. Successful replies are decoded as
            // EUC-KR one char at a time.
            InputStreamReader in = new InputStreamReader(conn.getInputStream(), "euc-kr");

            StringBuffer sb = new StringBuffer();

            int chr;

            while( (chr = in.read()) != -1) {
                sb.append((char)chr);
            }
            returnValue = sb.toString();
            Log.d(Global.TAG, "multipart/form-data result: " + returnValue);

            // These closes are repeated in finally, which also covers the exception path.
            dos.close();
            conn.disconnect();

        } catch ( Exception e ) {
            e.printStackTrace();
            returnValue = Global.NETWORK_FAIL;
        } finally {
            if(fileInputStream != null)
                fileInputStream.close();
            if(dos != null)
                dos.close();
            if(conn != null)
                conn.disconnect();
        }


        return returnValue;
    }

    /**
     * Posts the JSON parameters and returns the raw reply bytes, or null on failure. It adds
     * version, client type and language to the caller's obj, but no secure token, and sets a 10000
     * ms connect timeout.
     */
    public static byte[] connectionToByte(String jobId, JSONObject obj, Context mContext) throws IOException {

        InputStream is = null;
        byte[] arrByte = null;

        /**
         * parsing parameters to JSON Object
         */
        String versionName = CommonUtil.getVersionName(mContext);

        obj.put("$version", versionName);
        obj.put("$client_type", "android");
        obj.put("$language", "ko");

        try {
            // 1. create HttpClient
            String url = Global.SMART_NOTICE_URL + jobId;

            HttpClient httpclient = new DefaultHttpClient();

            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);

            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);

            // 3. build jsonObject
            String json = obj.toString();

            Log.d(Global.NETWORK_TAG, "url: " + url);
            // The whole parameter object is logged unmasked, since no token is added in this
            // method.
            Log.d(Global.NETWORK_TAG, "parameter: " + json);

            // 5. set json to StringEntity
            StringEntity en = new StringEntity(json, "utf-8");
            en.setContentType(new BasicHeader("Content-Type", "application/json"));

            // 6. set httpPost Entity
            httpPost.setEntity(en);

            // 7. Set some headers to inform server about the type of the
            // content
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // 8. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // 9. receive response as inputStream
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            LogUtil.w(Global.NETWORK_TAG, "responseCode: " + responseCode);

            // Only 200 and 202 yield bytes; 404, 500 and every other code leave arrByte null.
            if (responseCode == 200 || responseCode == 202) {

                is = httpResponse.getEntity().getContent();

                if (is != null)
                    arrByte = readFromStream(is);

                LogUtil.i(Global.NETWORK_TAG, "result: " + arrByte.toString());

            } else if (responseCode == 404 || responseCode == 500) {

                arrByte = null;

            }
        } catch (UnknownHostException he) {
            he.printStackTrace();
            arrByte = null; // An Exception has occurred!
        } catch (IOException ie) {
            ie.printStackTrace();
            arrByte = null; // An Exception has occurred!
        } catch (Exception e) {
            e.printStackTrace();
            arrByte = null; // An Exception has occurred!
        } finally {
            // This close is needed because readFromStream leaves the stream open.
            if (is != null)
                is.close();
        }

        // 11. return result
       return arrByte;
    }

    /** Reads the multipart answer line by line, then closes it and shuts the client's connections down. */
    private static String readMultipartAnswer(HttpEntity httpEntity, HttpClient httpClient) throws IOException {
        String result = "";
        BufferedReader inp = new BufferedReader( new InputStreamReader(httpEntity.getContent()) );
        String body = "";
        try {
            // Each line keeps a trailing "\n", so reply lines "ok" and "1" come back as "ok\n1\n";
            // the text is decoded with the platform default charset.
            while ((body = inp.readLine()) != null) {
                result += body + "\n";
            }
        } finally {
            inp.close();
            // Shutting down the connection manager leaves the passed client unusable once this
            // method returns.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Joins lines with no separator, so a two-line reply "ab" and "cd" becomes "abcd". It closes
     * the stream on the way out, and the caller's finally closes it again.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }

    /**
     * Copies the whole stream into memory in reads of up to 1024 bytes and returns the bytes, or
     * null when the stream is null or any read fails; it does not close the stream.
     */
    private static byte[] readFromStream( InputStream pInputStream ) {
        if( pInputStream == null )
            return null;

        byte[] lByteBuffer = new byte[1024];
        // The output buffer starts at 2048 bytes and grows as more data is written.
        ByteArrayOutputStream lByteArrayOutputStream = new ByteArrayOutputStream( 2048 );

        try {
            int lBytesRead;
            while((lBytesRead = pInputStream.read(lByteBuffer)) != -1 ) {
                lByteArrayOutputStream.write( lByteBuffer, 0, lBytesRead );
            }
        }
        catch( Throwable pThrowable ) {
            pThrowable.printStackTrace (System.out);
            return null;
        }

        return lByteArrayOutputStream.toByteArray();
    }
}
