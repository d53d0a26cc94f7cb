package com.yf.qinkeshi.util;

/**
 * A K-to-V cache whose values are held through "soft" or "weak" references, named when it is
 * made. TitleBuilderUtil creates one ("soft") for its bitmaps but never stores into it, so only
 * the constructor is written.
 */
public class ReferenceUtils<K, V> {

    private final String _referenceType;

    public ReferenceUtils(String referenceType) {
        _referenceType = referenceType;
    }
}
