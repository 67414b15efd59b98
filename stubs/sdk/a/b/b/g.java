// Stand-in for the AppLog analytics SDK (the maker's outside service, obfuscated in the app's
// imports): the config that PermissionActivity.initSdks starts it with.
package a.b.b;

public class g {
    public final String aid;
    public final String channel;
    public a.b.b.e.a_2 q;
    public Object g;
    public boolean l;
    public boolean F;
    public boolean b;

    public g(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }
}
