// Stand-in for the plug-in framework (the maker's, not rebuilt): its config, as
// MiniApkApplication fills it.
package a.b.h;

import java.util.List;

public class d_2 {
    public boolean a_5;
    public boolean b;
    public boolean c;
    public boolean d;
    public boolean e;
    public boolean f;
    public boolean g;
    public boolean h;
    public int i;
    public long j;
    public Object k;
    public List<String> l;
    public Object m;

    /** MiniApkApplication passes null: no config to start from. */
    public d_2(d_2 base) {
    }
}
