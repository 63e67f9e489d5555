/*
 * Callback interface with one method that hands a single Record to its receiver.
 */
package com.dorridex.generali.helper;

import com.dorridex.generali.model.Record;

    public interface ResultCallback2 {

        void onResult(Record record);
}
