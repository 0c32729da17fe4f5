// Stand-in for Android-Image-Cropper (served by no registry): the option CreatePost and CreateAgenda set.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        ON
    }
}
