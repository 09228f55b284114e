package stubs.backend;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayDeque;

import javax.imageio.ImageIO;

/**
 * The stand-in backend's face service (the real one is a vendor's): it looks for a face-like
 * region of skin tone. Pixels are classed as skin by their chroma in YCbCr (Cb 77..127,
 * Cr 133..173) when they are not dark (Y at least 60); the largest connected skin region counts
 * as a face when it covers 3% to 80% of the image, is between 0.8 and 2 times as tall as wide,
 * fills at least half of its bounding box (an oval more than a scatter) and holds darker features
 * (eyes, mouth) inside it.
 */
final class FaceDetector {
    private static final int MAX_SIDE = 160;

    private FaceDetector() {
    }

    static int[] imageSize(byte[] data) {
        BufferedImage image = read(data);
        return image == null ? null : new int[]{image.getWidth(), image.getHeight()};
    }

    static boolean hasFace(byte[] data) {
        BufferedImage image = read(data);
        if (image == null) {
            return false;
        }
        int step = Math.max(1, Math.max(image.getWidth(), image.getHeight()) / MAX_SIDE);
        int w = image.getWidth() / step;
        int h = image.getHeight() / step;
        boolean[][] skin = new boolean[h][w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                skin[y][x] = isSkin(image.getRGB(x * step, y * step));
            }
        }
        boolean[][] seen = new boolean[h][w];
        int bestArea = 0;
        int[] bestBox = null;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (!skin[y][x] || seen[y][x]) {
                    continue;
                }
                int[] box = {x, y, x, y};
                int area = fill(skin, seen, x, y, box);
                if (area > bestArea) {
                    bestArea = area;
                    bestBox = box;
                }
            }
        }
        if (bestBox == null) {
            return false;
        }
        int total = w * h;
        int boxW = bestBox[2] - bestBox[0] + 1;
        int boxH = bestBox[3] - bestBox[1] + 1;
        double coverage = bestArea / (double) total;
        double aspect = boxH / (double) boxW;
        double fillRatio = bestArea / (double) (boxW * boxH);
        int holes = 0;
        for (int y = bestBox[1] + boxH / 5; y < bestBox[3] - boxH / 5; y++) {
            for (int x = bestBox[0] + boxW / 5; x < bestBox[2] - boxW / 5; x++) {
                if (!skin[y][x]) {
                    holes++;
                }
            }
        }
        return coverage >= 0.03 && coverage <= 0.8 && aspect >= 0.8 && aspect <= 2.0 && fillRatio >= 0.5 && holes > 0;
    }

    private static int fill(boolean[][] skin, boolean[][] seen, int x0, int y0, int[] box) {
        int h = skin.length;
        int w = skin[0].length;
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        queue.add(new int[]{x0, y0});
        seen[y0][x0] = true;
        int area = 0;
        while (!queue.isEmpty()) {
            int[] p = queue.poll();
            area++;
            box[0] = Math.min(box[0], p[0]);
            box[1] = Math.min(box[1], p[1]);
            box[2] = Math.max(box[2], p[0]);
            box[3] = Math.max(box[3], p[1]);
            int[][] next = {{p[0] + 1, p[1]}, {p[0] - 1, p[1]}, {p[0], p[1] + 1}, {p[0], p[1] - 1}};
            for (int[] n : next) {
                if (n[0] >= 0 && n[1] >= 0 && n[0] < w && n[1] < h && skin[n[1]][n[0]] && !seen[n[1]][n[0]]) {
                    seen[n[1]][n[0]] = true;
                    queue.add(n);
                }
            }
        }
        return area;
    }

    private static boolean isSkin(int rgb) {
        int r = (rgb >> 16) & 0xff;
        int g = (rgb >> 8) & 0xff;
        int b = rgb & 0xff;
        double y = 0.299 * r + 0.587 * g + 0.114 * b;
        double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b;
        double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
        return y >= 60 && cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    private static BufferedImage read(byte[] data) {
        try {
            return ImageIO.read(StandInBackend.stream(data));
        } catch (IOException e) {
            return null;
        }
    }
}
