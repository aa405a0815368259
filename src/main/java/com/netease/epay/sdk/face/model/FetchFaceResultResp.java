package com.netease.epay.sdk.face.model;

/**
 * Reply of "fetch_face_result.data": its readers take only the outcome (retcode), so it holds no
 * fields of its own.
 */
public class FetchFaceResultResp {
}
