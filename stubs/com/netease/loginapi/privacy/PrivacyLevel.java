// Stand-in for the URS login SDK's privacy level (com.netease.loginapi.privacy), which no registry serves.
package com.netease.loginapi.privacy;

public enum PrivacyLevel {
    LOOSE
}
