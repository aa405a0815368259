// Stand-in for SenseTime's card-scan result (an outside engine no registry serves): what the scanner read.
package com.sensetime.card;

import java.io.Serializable;

public class Card implements Serializable {
}
