// Stand-in for the Tencent OCR SDK (no registry serves it): what a scan reads. The SDK's pieces choose
// request bodies and regions by the position of a type, so the order is theirs: ID card front and back,
// bank card, business card, then the types their switches group together (VIN 4 and 12, Hong Kong 5-6, permit
// 10-11, licences 14-17, Indonesia 18, passport 19, Thailand 25, Macau 35).
package com.tencent.ocr.sdk.common;

public enum OcrType {
    IDCardOCR_FRONT, IDCardOCR_BACK, BankCardOCR, BusinessCardOCR, VinOCR, IDCardOCR_HK03, IDCardOCR_HK18,
    Exit_Entry_HK_Macao_Card, COMMON_OCR, IDCardOCR_TAIWAN, HMT_RESIDENT_PERMIT_OCR, HMT_RESIDENT_PERMIT_OCR_BACK,
    GENERAL_VIN, LicensePlateOCR, DriverLicenseOCR_FRONT, DriverLicenseOCR_BACK, VehicleLicenseOCR_FRONT,
    VehicleLicenseOCR_BACK, IDCardOCR_INDONESIA, MLID_PASSPORT, IDCardOCR_ML, DriverLicenseOCR_PHI, VoteID_PHI,
    TinID_PHI, SSSID_PHI, IDCardOCR_TH, UMID_PHI, DriverLicenseOCR_ML, DriverLicenseOCR_INDONESIA, IDCardOCR_KOREA,
    DriverLicenseOCR_KOREA, DriverLicenseOCR_THAI, IDCardOCR_SINGAPORE, DriverLicenseOCR_SINGAPORE, IDCardOCR_JAPAN,
    IDCardOCR_MACAU, DriverLicenseOCR_JAPAN, PinkCard_THAI
}
