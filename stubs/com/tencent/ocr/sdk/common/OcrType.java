// Stand-in for the Tencent OCR SDK (no registry serves it): what a scan reads. The SDK's pieces choose
// request bodies and regions by the position of a type, so the order is theirs: ID card front and back,
// bank card, business card, then the types their switches group together (Hong Kong 5-6, licences 14-17,
// Indonesia 18, passport 19, Thailand 25, Macau 35).
package com.tencent.ocr.sdk.common;

public enum OcrType {
    IDCardOCR_FRONT, IDCardOCR_BACK, BankCardOCR, BusinessCardOCR, VinOCR, IDCardOCR_HK03, IDCardOCR_HK18,
    LicensePlateOCR, COMMON_OCR, Exit_Entry_HK_Macao_Card, HMT_RESIDENT_PERMIT_OCR, IDCardOCR_TAIWAN, PinkCard_THAI,
    IDCardOCR_JAPAN, DriverLicenseOCR_FRONT, DriverLicenseOCR_BACK, VehicleLicenseOCR_FRONT, VehicleLicenseOCR_BACK,
    IDCardOCR_INDONESIA, MLID_PASSPORT, IDCardOCR_ML, DriverLicenseOCR_PHI, VoteID_PHI, TinID_PHI, SSSID_PHI,
    IDCardOCR_TH, UMID_PHI, DriverLicenseOCR_ML, DriverLicenseOCR_INDONESIA, IDCardOCR_KOREA, DriverLicenseOCR_KOREA,
    DriverLicenseOCR_THAI, IDCardOCR_SINGAPORE, DriverLicenseOCR_SINGAPORE, DriverLicenseOCR_JAPAN, IDCardOCR_MACAU
}
