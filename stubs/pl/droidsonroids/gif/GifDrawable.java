package pl.droidsonroids.gif;

import java.io.File;
import java.io.IOException;

// PLACEHOLDER: being written
public class GifDrawable {
    public GifDrawable(File file) throws IOException { }
    public int getDuration() { return 0; }
    public void e() { }
}
