// Stand-in for the Tencent Cloud AI camera component (no registry serves it): the camera's settings,
// which the camera page's subclasses make.
package com.tencent.could.aicamare.entity;

public class CameraConfig {
}
