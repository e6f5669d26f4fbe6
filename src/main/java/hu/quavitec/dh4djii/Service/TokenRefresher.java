/*
 * Uploads a messaging token to the backend for this device without waiting for the outcome.
 * refreshToken looks up the device id, posts the token as the form field mess_token to a URL
 * ending in that id, and returns at once. The result is only logged later from OkHttp's
 * asynchronous callbacks.
 */
package hu.quavitec.dh4djii.Service;

import android.content.Context;
import android.util.Log;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import java.io.IOException;

public class TokenRefresher {





    public void refreshToken(Context context, String userData, String username, String password, String messagingToken) {

        String deviceId = new DeviceIdProvider().getDeviceId(context);

        // With an empty device id, no request is built or sent and the method does nothing.
        if (!deviceId.equals("")) {

            String url = "https://service.example:8181/backend-web/webresources/registration/uploadMessagingToken_ws/" + deviceId;

            OkHttpClient client = PlatformTrustClient.createClient();

            FormBody.Builder builder = new FormBody.Builder();
            builder.add("mess_token", messagingToken);
            FormBody  formBody = builder.build();

            Request.Builder reqBuilder = new Request.Builder();
            reqBuilder.url(url);
            reqBuilder.addHeader("User-Agent", new UserAgentHeader("hu.quavitec.dh4djii", "2.7").value);
            reqBuilder.post(formBody);

            // enqueue returns immediately and the callbacks below run later, so the caller of
            // refreshToken never learns whether the upload worked.
            client.newCall(reqBuilder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.e(e.toString(), "freshFBtoken");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {


                    // A non-2xx status closes the response before throwing, which releases it. The
                    // exception leaves this callback and never reaches refreshToken's caller,
                    // which has already returned.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    } else {
                        String responseBody = response.body().string();

                        // A 2xx body can still report a failure: any body containing the text
                        // errorMessage is logged as an error, and anything else counts as
                        // refreshed.
                        if (responseBody.contains("errorMessage")) {

                            Log.e("freshFBtoken", responseBody);

                        } else {

                            Log.i("freshFBtoken", "REFRESHED");
                        }
                    }

                }
            });
        }
    }
}
