/*
 * Registers an account through ECSService2, logs in with a freshly requested token, and checks
 * that the session id it returns is reported as valid. Each server reply is a JSON envelope read
 * by BgsRetCode. The log-in reply's retValue is itself JSON text, which Gson reads into
 * SessionInfo. The steps run in a fixed order: log-in sends the same hashed name and encrypted
 * credentials that register sent, and the session check needs the id that log-in returned.
 */
package com.yf.qinkeshi.common;

import com.google.gson.Gson;
import com.yf.qinkeshi.Accounts;
import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.domain.SessionInfo;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.EcsEncryptor;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The account calls of ECSService2, through WebServiceCall, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class ECSServiceTest {

    /**
     * Requests a token for a fixed device id and returns retValue as text. A null retValue makes
     * toString throw here, which ends the test.
     */
    private static String token() {
        RetTemplate<Object> ret = RetTemplate.jacksonToRetTemplate(ECSService2.getToken("device-1"));
        return ret.getRetValue().toString();
    }

    @Test
    public void logInRoundTripGivesALiveSession() throws Exception {
        String name = "alice01", pwd = "secret1";
        // The account key is the 16-digit md5 of the name. Name and password are both sent
        // encrypted by the Accounts helpers, each built from the same name and password pair. The
        // last argument is passed as null.
        String reg = ECSService2.register(EcsEncryptor.md5_16bytes(name), Accounts.encryptedName(name, pwd),
                Accounts.encryptedPassword(name, pwd), "Qinkeshi", null);
        assertEquals("success", BgsRetCode.toBgsRetCode(reg).getRetCode());

        BgsRetCode login = BgsRetCode.toBgsRetCode(ECSService2.userAuthenticate(token(),
                EcsEncryptor.md5_16bytes(name), Accounts.encryptedName(name, pwd),
                Accounts.encryptedPassword(name, pwd), "Qinkeshi"));
        assertEquals("success", login.getRetCode());
        // A successful log-in carries its session as a JSON string inside retValue, so it is
        // parsed a second time.
        SessionInfo session = new Gson().fromJson(login.getRetValue(), SessionInfo.class);
        assertNotNull(session.getSessionId());

        BgsRetCode live = BgsRetCode.toBgsRetCode(ECSService2.sessionIsExpired(session.getSessionId()));
        assertEquals(RetTemplate.SESSION_VALID, live.getRetValue());
    }
}
