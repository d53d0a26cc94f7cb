package com.yf.qinkeshi;

import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.standin.TestServer;

/** Accounts on the stand-in server, encrypted as the app's LoginActivity.encryptUser sends them. */
public final class Accounts {

    private Accounts() {
    }

    public static void add(String name, String password, String userType) throws Exception {
        TestServer.get().addAccount(EcsEncryptor.md5_16bytes(name), encryptedName(name, password),
                encryptedPassword(name, password), userType);
    }

    public static String encryptedName(String name, String password) throws Exception {
        return EcsEncryptor.aesEncrypt(name, EcsEncryptor.encryptHashCode((name + password).hashCode()));
    }

    public static String encryptedPassword(String name, String password) throws Exception {
        // Joins password before name, the reverse of encryptedName, to make this key.
        return EcsEncryptor.aesEncrypt(password, EcsEncryptor.encryptHashCode((password + name).hashCode()));
    }
}
