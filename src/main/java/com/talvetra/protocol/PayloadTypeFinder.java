/*
 * Protobuf enum lookup that maps a wire number to its PayloadType through forNumber.
 */
package com.talvetra.protocol;

import com.google.protobuf.Internal;

final class PayloadTypeFinder implements Internal.EnumLiteMap {
    @Override
    public final Internal.EnumLite findValueByNumber(int number) {
        return PayloadType.forNumber(number);
    }
}
