package app.net;

import ih.a_2;
import ih.af_2;
import ih.aj_2;
import ih.e_2;
import ih.h_2;
import ih.l_2;
import ih.v_2;

import crypto.XorCipher;

import java.io.IOException;

public class HttpRequests {

    public static String fetch(String url) {
        aj_2 client = new aj_2();
        h_2 request = new h_2.a_2()
                .kQ(url)
                .ajF();
        String responseString = null;
        try (af_2 response = client.f(request).ajY()) {
            responseString = response.aki().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseString;
    }

    public static void fetchAsync(String url, a_2 responseCallback) {
        aj_2 client = new aj_2();
        h_2 request = new h_2.a_2()
                .kQ(url)
                .ajF();
        client.f(request).a(responseCallback);
    }

    public static String post(String url, String json) {
        aj_2 client = new aj_2();
        l_2 body = l_2.b(e_2.kP(XorCipher.xorString(new byte[]{}, "")), json);
        h_2 request = new h_2.a_2()
                .kQ(url)
                .a(body)
                .ajF();
        String responseString = null;
        try {
            af_2 response = client.f(request).ajY();
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException(XorCipher.xorString(new byte[]{}, "") + response);
            } else {
                responseString = response.aki().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseString;
    }

    public static void postAsync(String url, a_2 responseCallback) {
        XorCipher.xorString(new byte[]{}, "");
        aj_2 client = new aj_2();
        e_2.kP(XorCipher.xorString(new byte[]{}, ""));
        v_2 body = new v_2.a_2().akd();
        h_2 request = new h_2.a_2()
                .kQ(url)
                .a(body)
                .ajF();
        try {
            client.f(request).a(responseCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
