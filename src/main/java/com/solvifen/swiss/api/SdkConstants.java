/*
 * Empty package-private class that declares no constants or other members.
 */
package com.solvifen.swiss.api;

class SdkConstants {
}
