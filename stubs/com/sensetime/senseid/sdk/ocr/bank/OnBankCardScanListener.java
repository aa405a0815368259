// Stand-in for SenseTime's bank-card recognition SDK (SenseID OCR, a native engine no registry serves):
// the engine's answers.
package com.sensetime.senseid.sdk.ocr.bank;

public interface OnBankCardScanListener {
    void onSuccess(BankCardInfo bankCardInfo, CloudInfo cloudInfo);

    void onFailure(ResultStatus status, CloudInfo cloudInfo);

    void onOnlineCheckBegin();
}
