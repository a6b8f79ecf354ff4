package com.galvavo.alphaagent.address.addressdlg;

/**
 * Loads the stored photo of the contact and shows it, keeping its image id (scaling would give it a new one).
 */
final class ImageLoadTask implements Runnable {
    private final RegisterContact register;

    ImageLoadTask(RegisterContact register) {
        this.register = register;
    }

    public void run() {
        long imageId = this.register.imageId;
        this.register.image = RegisterContact.loadImage(this.register, imageId);
        this.register.scaleImageButton();
        this.register.imageId = imageId;
    }
}
