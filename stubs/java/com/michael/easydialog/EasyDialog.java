// Stand-in for the EasyDialog library's com.michael.easydialog.EasyDialog (not served here): the code only
// declares a field of this type, so it is empty.
package com.michael.easydialog;

/**
 * No members, unlike the library's class.
 */
public class EasyDialog {
}
