// Stand-in for the Ogury SDK (an ad service, not rebuilt here): only what this project calls.
package com.ogury.core;

public class OguryError {
}
