// Stand-in for the field-accessor interface that Realm's build plugin generates for RecordFileModel
// (under its release-build name); the model implements it, nothing else uses it.
package io.realm;

public interface c0 {
    boolean A();
    void B(long v);
    void C(long v);
    void D(String v);
    void F(String v);
    void G(int v);
    boolean H();
    String J();
    void K(String v);
    long L();
    boolean a();
    void b(String value);
    String c();
    String d();
    boolean e();
    void f(String v);
    void g(String fileSize);
    void h(boolean b);
    void i(String saveTime);
    void j(boolean starred);
    void k(boolean uploaded);
    String l();
    String m();
    boolean n();
    void o(String id);
    String p();
    String q();
    long s();
    String t();
    void u(boolean b);
    void v(boolean v);
    int w();
    int x();
    void z(int v);
}
