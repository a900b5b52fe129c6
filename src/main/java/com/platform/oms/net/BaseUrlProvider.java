/*
 * Chooses the server base URL for an environment. Each URL is stored as an encoded literal and
 * turned into text by UCCommonXor8Provider only when requested. The flag
 * UCRuntimeEnvironment.sIsExp selects between the two regional variants.
 */
package com.platform.oms.net;

import com.platform.usercenter.basic.provider.UCCommonXor8Provider;
import com.platform.usercenter.tools.os.UCRuntimeEnvironment;

import org.jetbrains.annotations.NotNull;

class BaseUrlProvider {
    @NotNull
    static String getRelease() {
        // sIsExp is read on every call, but RetrofitHelper reads the result only once, when it
        // builds its single Retrofit instance.
        return UCRuntimeEnvironment.sIsExp ? getOverseaRelease() : getChinaRelease();
    }

    @NotNull
    static String getTest1() {
            // Returns the China test URL whatever the value of sIsExp.
            return getChinaTest1();
    }

    @NotNull
    static String getTest3() {
            return UCRuntimeEnvironment.sIsExp ? getOverseaTest3() : getChinaTest3();
    }


    @NotNull
    private static String getChinaRelease() {
        String result = "" +
                "`||x{2''ixa%}k&`mq|ixegja&kge'gi}|`'" + "";
        // Decoded on every call with nothing cached, so repeated lookups repeat the decoding.
        return UCCommonXor8Provider.getNormalStrByDecryptXOR8(result);
    }

    @NotNull
    private static String getChinaTest1() {
        String result = "" +
                "`||x{2''}k%gi}|`%|m{|&\u007fifqgd&kge'" + "";
        return UCCommonXor8Provider.getNormalStrByDecryptXOR8(result);
    }

    @NotNull
    private static String getChinaTest3() {
        String result = "" +
                "`||x{2''}k;%gi}|`%|m{|&\u007fifqgd&kge'" + "";
        return UCCommonXor8Provider.getNormalStrByDecryptXOR8(result);
    }

    @NotNull
    private static String getOverseaRelease() {
        String result = "" +
                "`||x{2''}k%ixa%od&`mq|ixegjadm&kge'gi}|`'" + "";
        return UCCommonXor8Provider.getNormalStrByDecryptXOR8(result);
    }

    @NotNull
    private static String getOverseaTest1() {
        String result = "" +
                "`||x{2''}k%g~mz{mi%gi}|`%|m{|&\u007fifqgd&kge'" + "";
        return UCCommonXor8Provider.getNormalStrByDecryptXOR8(result);
    }

    @NotNull
    private static String getOverseaTest3() {
        String result = "" +
                "`||x{2''}k;%g~mz{mi%gi}|`%|m{|&\u007fifqgd&kge'" + "";
        return UCCommonXor8Provider.getNormalStrByDecryptXOR8(result);
    }

}
