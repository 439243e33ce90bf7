// Stand-in for the device camera behind the barcode scanner: no optics; while previewing it hands
// each frame to a callback, and a frame holds the code of what was put in front of it with show().
package standin.camera;

public class BarcodeCamera {

	/**
	 * Receives the preview frames.
	 */
	public interface PreviewCallback {
		void onPreviewFrame(Frame frame);
	}

	/**
	 * One preview frame: the code of the item in view.
	 */
	public static class Frame {
		private final String code;

		Frame(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}

	private static String sInView;
	private static BarcodeCamera sOpen;

	private PreviewCallback mCallback;

	public static synchronized BarcodeCamera open() {
		sOpen = new BarcodeCamera();
		return sOpen;
	}

	/**
	 * Puts an item with this code in front of the camera (null takes it away); an open camera that
	 * is previewing sees it at once.
	 */
	public static synchronized void show(String code) {
		sInView = code;
		if (sOpen != null) {
			sOpen.deliver();
		}
	}

	public synchronized void startPreview(PreviewCallback callback) {
		mCallback = callback;
		deliver();
	}

	public synchronized void stopPreview() {
		mCallback = null;
	}

	public void release() {
		synchronized (BarcodeCamera.class) {
			stopPreview();
			if (sOpen == this) {
				sOpen = null;
			}
		}
	}

	private void deliver() {
		if (mCallback != null && sInView != null) {
			mCallback.onPreviewFrame(new Frame(sInView));
		}
	}
}
