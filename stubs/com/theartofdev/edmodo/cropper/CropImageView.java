// Stand-in for the image cropper library, which is not served here: only the guideline setting
// that the app passes to CropImage.activity(...).
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        ON
    }
}
