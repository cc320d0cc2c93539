/*
 * Runs one HTTP request per incoming intent on the IntentService worker thread and reports
 * progress and outcome through the caller's ResultReceiver. The intent must carry a ResultReceiver
 * and an HttpRequestData. After validation and a connectivity check, the service sends RUNNING,
 * creates a client through HttpHelper and executes GET or POST. It then sends FINISHED with the
 * body under HTTP_SERVICE_RESULT, or ERROR with a user-facing Russian message under
 * RETURN_ERROR_MSG. PUT, DELETE and HEADER are rejected with ERROR.
 */
package com.garvovik.framework.network;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.garvovik.framework.constants.ServiceConstants;
import com.garvovik.framework.logging.LoggerWrapper;
import com.garvovik.framework.utils.HttpHelper;
import com.garvovik.framework.utils.NetworkUtils;

public class RestHttpService extends IntentService {
    private static final String TAG = RestHttpService.class.getName();

    /**
     * One helper per service instance, reused across intents.
     */
    private HttpHelper httpHelper = new HttpHelper();

    public RestHttpService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "service request recieved");

        final Bundle returnData = new Bundle();

        final Bundle extras = intent.getExtras();

        // Without a receiver there is nowhere to report to, so the request is dropped after
        // logging.
        final ResultReceiver receiver = extras.getParcelable("EXTRA_RESULT_RECEIVER");
        if (receiver == null) {
            LoggerWrapper.e(TAG, "RECIEVER IS NULL!");
            return;
        }

        HttpRequestData httpRequestData = extras.getParcelable("EXTRA_HTTP_DATA");

        // Missing data, method or url is reported as ERROR before any network use, and RUNNING is
        // never sent.
        if (httpRequestData == null || httpRequestData.method == null || httpRequestData.url == null) {
            returnData.putString("RETURN_ERROR_MSG", "Не удалось передать данные на сервер.");
            receiver.send(ServiceConstants.ERROR, returnData);
            return;
        }

        if (!NetworkUtils.isInternetEnabled(getApplicationContext())) {
            returnData.putString("RETURN_ERROR_MSG", "Отсутствует соединение с Интернет.");
            receiver.send(ServiceConstants.ERROR, returnData);
            return;
        }

        // result codes: 1 - started, 2 - done, 3 - error
        receiver.send(ServiceConstants.RUNNING, returnData);

        try {

            // The client is created before either execute call on every request.
            httpHelper.createHttpClient();

            switch (httpRequestData.method) {
                case GET: {
                    Log.i(TAG, "GET " + httpRequestData.url);
                    HttpHelper.Response response = httpHelper.executeGet(httpRequestData);

                    // Any non-null body, even an empty string, means FINISHED; a null body yields
                    // ERROR with response.code appended to the message.
                    if (response.data != null) {
                        returnData.putString("HTTP_SERVICE_RESULT", response.data);
                        receiver.send(ServiceConstants.FINISHED, returnData);
                    } else {
                        returnData.putString("RETURN_ERROR_MSG", "Не удалось выполнить запрос к серверу. Ошибка " + response.code);
                        receiver.send(ServiceConstants.ERROR, returnData);
                    }

                    break;
                }
                case POST: {
                    Log.i(TAG, "POST " + httpRequestData.url);
                    HttpHelper.Response response = httpHelper.executePost(httpRequestData);
                    if (response.data != null) {
                        returnData.putString("HTTP_SERVICE_RESULT", response.data);
                        receiver.send(ServiceConstants.FINISHED, returnData);
                    } else {
                        returnData.putString("RETURN_ERROR_MSG", "Не удалось выполнить запрос к серверу. Ошибка " + response.code);
                        receiver.send(ServiceConstants.ERROR, returnData);
                    }
                    break;
                }
                // For unsupported methods ERROR follows the RUNNING already sent, so the receiver
                // sees both codes.
                case PUT:
                    returnData.putString("RETURN_ERROR_MSG", "Не поддерживамая операция PUT.");
                    receiver.send(ServiceConstants.ERROR, returnData);
                    return;

                case DELETE:
                    returnData.putString("RETURN_ERROR_MSG", "Не поддерживамая операция DELETE.");
                    receiver.send(ServiceConstants.ERROR, returnData);
                    return;

                case HEADER:
                    returnData.putString("RETURN_ERROR_MSG", "Не поддерживамая операция HEADER.");
                    receiver.send(ServiceConstants.ERROR, returnData);
                    return;
                default:
                    break;
            }

        } catch (Exception e) {
            // Any exception from client creation or execution becomes one generic ERROR; the
            // detail goes only to the log and the crash reporter.
            LoggerWrapper.e(TAG, "", e);

            returnData.putString("RETURN_ERROR_MSG", "Не удалось выполнить запрос к серверу.");
            receiver.send(ServiceConstants.ERROR, returnData);
            return;
        }

        Log.i(TAG, "result returned to loader");

    }
}
