// Stand-in for Vungle (ad service, not rebuilt): play settings (the code passes none).
package com.vungle.warren;

public class AdConfig {
}
