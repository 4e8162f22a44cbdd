package inet;

// debugging output
class Debug {
    // prints the exception to standard error
    static void out(Exception e) {e.printStackTrace();}
}
