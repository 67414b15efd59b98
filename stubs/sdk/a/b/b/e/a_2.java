// Stand-in for the AppLog analytics SDK: its default setting, which the config's q holds.
package a.b.b.e;

public class a_2 {
    public static a_2 a() {
        return new a_2();
    }
}
