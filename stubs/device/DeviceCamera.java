// Stand-in for the device's camera hardware: Robolectric's camera, which here focuses and takes a JPEG picture of the scene as a device does, answering on the main looper.
package device;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

    @RealObject
    private Camera camera;

    @Override
    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (hasRequestedAutoFocus()) {
                invokeAutoFocusCallback(true, camera);
            }
        });
    }

    /** The picture has the picture size set: sky over grass with a sun from the rear camera, a face from the front one. */
    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Size size = camera.getParameters().getPictureSize();
        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        boolean front = getLastOpenedCameraId() == 1;
        g.setColor(front ? new Color(0x5d4037) : new Color(0x4fc3f7));
        g.fillRect(0, 0, size.width, size.height);
        g.setColor(front ? new Color(0xffcc80) : new Color(0x66bb6a));
        if (front) {
            g.fillOval(size.width / 4, size.height / 8, size.width / 2, size.height * 3 / 4);
        } else {
            g.fillRect(0, size.height * 2 / 3, size.width, size.height / 3);
            g.setColor(new Color(0xffee58));
            g.fillOval(size.width * 2 / 3, size.height / 8, size.height / 4, size.height / 4);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(out.toByteArray(), camera);
            }
        });
    }
}
