// Stand-in for PictureSelector 2.x (not served in that API): the picker's look, which the app
// creates once and hands to each picker.
package com.luck.picture.lib.style;

public class PictureParameterStyle {
}
