/*
 * BgsRetCode.toBgsRetCode reads the server envelope, where retValue may be a JSON string or a JSON
 * object. In both forms getRetValue returns JSON text. Input that is not JSON, including an empty
 * string, yields null rather than an exception.
 */
package com.yf.qinkeshi.iaparam;

import com.yf.qinkeshi.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The server's {retCode, retValue} envelope, with retValue as a JSON string and as an object. */
@RunWith(AppTestRunner.class)
public class BgsRetCodeTest {

    @Test
    public void readsBothFormsOfRetValue() {
        // The inner JSON is escaped twice, once for Java and once inside the outer JSON string.
        // Its value is therefore the text {"sessionId":"s1"}.
        BgsRetCode text = BgsRetCode.toBgsRetCode("{\"retCode\":\"success\",\"retValue\":\"{\\\"sessionId\\\":\\\"s1\\\"}\"}");
        assertEquals("success", text.getRetCode());
        assertEquals("{\"sessionId\":\"s1\"}", text.getRetValue());

        BgsRetCode object = BgsRetCode.toBgsRetCode("{\"retCode\":\"fail\",\"retValue\":{\"code\":5}}");
        assertEquals("fail", object.getRetCode());
        // The object form comes back written out as compact text, with no spaces, which is what
        // this comparison depends on.
        assertEquals("{\"code\":5}", object.getRetValue());

        assertNull(BgsRetCode.toBgsRetCode("not json"));
        assertNull(BgsRetCode.toBgsRetCode(""));
    }
}
