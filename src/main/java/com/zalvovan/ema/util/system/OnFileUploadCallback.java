/*
 * Callback that receives an error code and the result of a file upload.
 */
package com.zalvovan.ema.util.system;

import com.zalvovan.ema.data.model.DataUploadResult;

public interface OnFileUploadCallback {
    void onFileUpload(int errorCode, DataUploadResult data);
}
