/*
 * Sends one HTTPS POST on whatever thread runs it and reports the outcome through a
 * ResultCallback. The constructor joins the parameter map into a form-style body, and run() then
 * picks one of two request methods by statusFormat. Both methods open the connection the same way:
 * they install a logging hostname verifier as the process-wide default, write the body only when
 * it is non-empty, and read the whole response as one JSON object. They differ in how success is
 * judged: a code field equal to 0, or a 200 response whose status field is anything but 2.
 */
package com.solvifen.swiss.sdk.network;

import android.text.TextUtils;

import com.solvifen.swiss.sdk.ResultCallback;
import com.solvifen.swiss.sdk.core.util.IoUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/** 普通结果 HTTP 请求 */
public class HttpPostTask implements Runnable {
  private String url = null;
  private String requestBody = "";
  private ResultCallback callback = null;
  /**
   * Set in the constructor and read only by run() to choose the response format.
   */
  private boolean statusFormat = false;

  /**
   * 创建POST请求
   *
   * @param statusFormat 有无 status 字段的返回参数
   */
  public HttpPostTask(
      String url,
      Map<String, String> paramMap,
      ResultCallback callback,
      boolean statusFormat) {
    this.url = url;
    this.callback = callback;

    this.statusFormat = statusFormat;

    // Entries are joined as key=value pairs separated by "&" in the map's iteration order, so
    // {a=1, b=2} gives "a=1&b=2". A null or empty map leaves the body empty, and then no output
    // stream is opened.
    if (paramMap != null) {
      StringBuffer param = new StringBuffer();
      for (Map.Entry<String, String> entry : paramMap.entrySet()) {
        param.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
      }
      // Drops the trailing "&" left by the loop; the length check skips this for an empty map.
      if (param.length() > 0) {
        param.delete(param.length() - 1, param.length());
      }
      requestBody = param.toString();
    }
  }

  private void postCodeRequest() {
    // A null or empty URL returns without calling the callback, so the caller never receives a
    // result.
    if (TextUtils.isEmpty(url)) {
      return;
    }

    HttpsURLConnection urlConnection = null;
    InputStream in = null;
    OutputStream out = null;
    InputStreamReader inReader = null;
    BufferedReader bufReader = null;

    try {
      StringBuffer resultBuffer = new StringBuffer();
      String tempLine;

      // This replaces the default verifier for every HttpsURLConnection in the process, not only
      // this one, and it stays installed after the request ends.
      HttpsURLConnection.setDefaultHostnameVerifier(new LoggingHostnameVerifier(HttpPostTask.this));
      urlConnection = (HttpsURLConnection) new URL(url).openConnection();
      SSLContext sc = SSLContext.getInstance("SSL");
      sc.init(null, null, new SecureRandom());
      urlConnection.setSSLSocketFactory(sc.getSocketFactory());
      urlConnection.setRequestMethod("POST");
      urlConnection.setConnectTimeout(10 * 1000);
      urlConnection.setReadTimeout(10 * 1000);

      urlConnection.setDoOutput(true);
      urlConnection.setDoInput(true);
      urlConnection.setUseCaches(false);

      if (requestBody != null && !"".equals(requestBody)) {
        out = urlConnection.getOutputStream();
        out.write(requestBody.getBytes("UTF-8"));
      }

      in = urlConnection.getInputStream();
      inReader = new InputStreamReader(in, "UTF-8");
      bufReader = new BufferedReader(inReader);
      // readLine strips line endings, so a multi-line JSON body is joined into one string before
      // parsing.
      while ((tempLine = bufReader.readLine()) != null) {
        resultBuffer.append(tempLine);
      }

      JSONObject jsonObject = new JSONObject(resultBuffer.toString());
      String stringMsg = jsonObject.optString("codemsg");
      // optInt returns 0 when "code" is absent, so a JSON body without that field is reported as
      // success.
      int code = jsonObject.optInt("code");
      if (code == 0) {
        callback.onSuccess(stringMsg, "");
      } else {
        callback.onFailure(stringMsg, "");
      }

    } catch (Exception e) {
      // Any failure lands here with the exception message, which may be null. Failures include an
      // error status that makes getInputStream throw, a body that is not JSON, or a timeout after
      // 10 seconds.
      callback.onFailure(e.getMessage(), "");
    } finally {
      // Readers are closed before the raw streams they wrap, and the connection is released even
      // when an exception was thrown.
      IoUtil.closeQuietly(bufReader);
      IoUtil.closeQuietly(inReader);
      IoUtil.closeQuietly(out);
      IoUtil.closeQuietly(in);

      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
  }

  private void postStatusRequest() {
    if (TextUtils.isEmpty(url)) {
      return;
    }

    HttpsURLConnection urlConnection = null;
    InputStream in = null;
    OutputStream out = null;
    InputStreamReader inReader = null;
    BufferedReader bufReader = null;
    try {
      StringBuffer resultBuffer = new StringBuffer();
      String tempLine;

      HttpsURLConnection.setDefaultHostnameVerifier(
          new LoggingSslSessionVerifier(HttpPostTask.this));
      urlConnection = (HttpsURLConnection) new URL(url).openConnection();
      SSLContext sc = SSLContext.getInstance("SSL");
      sc.init(null, null, new SecureRandom());
      urlConnection.setSSLSocketFactory(sc.getSocketFactory());
      urlConnection.setRequestMethod("POST");
      urlConnection.setConnectTimeout(10 * 1000);
      urlConnection.setReadTimeout(10 * 1000);

      urlConnection.setDoOutput(true);
      urlConnection.setDoInput(true);
      urlConnection.setUseCaches(false);

      if (requestBody != null && !"".equals(requestBody)) {
        out = urlConnection.getOutputStream();
        out.write(requestBody.getBytes("UTF-8"));
      }

      // The status is checked before reading, so a non-200 response reports empty message and
      // result instead of going through the exception path.
      int responseCode = urlConnection.getResponseCode();
      if (responseCode != HttpsURLConnection.HTTP_OK) {
        callback.onFailure("", "");
      } else {
        in = urlConnection.getInputStream();
        inReader = new InputStreamReader(in, "UTF-8");
        bufReader = new BufferedReader(inReader);
        while ((tempLine = bufReader.readLine()) != null) {
          resultBuffer.append(tempLine);
        }

        JSONObject jsonObject = new JSONObject(resultBuffer.toString());
        // A missing "status" reads as 0 and counts as success. Only the value 2 is a failure, and
        // the result is passed on only on success.
        int status = jsonObject.optInt("status");
        String msg = jsonObject.optString("msg");
        String result = jsonObject.optString("result");

        if (status != 2) {
          callback.onSuccess(msg, result);
        } else {
          callback.onFailure(msg, "");
        }
      }
    } catch (Exception e) {
      callback.onFailure(e.getMessage(), "");
    } finally {
      IoUtil.closeQuietly(bufReader);
      IoUtil.closeQuietly(inReader);
      IoUtil.closeQuietly(out);
      IoUtil.closeQuietly(in);

      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
  }

  @Override
  public void run() {
    // statusFormat false selects the code/codemsg response format; true selects the
    // status/msg/result format.
    if (!statusFormat) {
      postCodeRequest();
    } else {
      postStatusRequest();
    }
  }
}
