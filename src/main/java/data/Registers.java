package data;

/**
 * Negative values, so these pseudo-registers never clash with real register numbers.
 */
public interface Registers {
    // register overwritten by exception in catch block of try-catch
    final static int EXCEPTION = -3;
    // register overwritten by result of an invoke-instruction
    final static int RESULT_LOW = -2;
    // register overwritten by result of an invoke-wide-instruction
    final static int RESULT_HIGH = -1;
}
