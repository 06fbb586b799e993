// Stand-in for the JUnique library's exception: thrown while another holder has the lock.
package it.sauronsoftware.junique;

public class AlreadyLockedException extends Exception {

    public AlreadyLockedException(String id) {
        super("Lock already held: " + id);
    }
}
