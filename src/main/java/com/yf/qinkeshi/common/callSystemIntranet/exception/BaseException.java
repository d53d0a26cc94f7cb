/*
 * Abstract Throwable base whose err() hook is empty here and is overridden by subclasses to log.
 */
package com.yf.qinkeshi.common.callSystemIntranet.exception;

/**
 * 异常处理基类
 */
public abstract class BaseException extends Throwable{
    public void err(){

    }
}
