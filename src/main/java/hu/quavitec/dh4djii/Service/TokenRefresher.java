package hu.quavitec.dh4djii.Service;

import android.content.Context;
import android.util.Log;

import g.c0;
import g.e0;
import g.f_2;
import g.g_2;
import g.t;
import g.z;

import java.io.IOException;

public class TokenRefresher {





    public void refreshToken(Context c, String mName, String mLastName, String mLanguage, String mReg_id) {

        String deviceId = new DeviceIdProvider().getDeviceId(c);

        if (!deviceId.equals("")) {

            String url = "https://service.example:8181/backend-web/webresources/registration/uploadMessagingToken_ws/" + deviceId;

            z client = TrustAllClient.createUnsafeClient();

            t.a_2 builder = new t.a_2();
            builder.a("mess_token", mReg_id);
            t  formBody = builder.a();

            c0.a_2 reqBuilder = new c0.a_2();
            reqBuilder.b(url);
            reqBuilder.a("User-Agent", new UserAgentHeader("hu.quavitec.dh4djii", "2.7").value);
            reqBuilder.a(formBody);

            client.a(reqBuilder.a()).a(new g_2() {
                @Override
                public void a(f_2 call, IOException e) {
                    e.printStackTrace();
                    Log.e(e.toString(), "freshFBtoken");
                }

                @Override
                public void a(f_2 call, e0 response) throws IOException {


                    if (!response.m()) {
                        throw new IOException("Unexpected code " + response);
                    } else {
                        String responseBody = response.a().i();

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
