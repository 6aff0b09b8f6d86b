/*
 * Parses the file named by the first argument as a Dalvik RIFL specification and prints the
 * result.
 */
import java.io.FileInputStream;

import rifl.spec.RIFLSpecification;
import rifl.spec.dalvik.DalvikChannel;
import rifl.spec.dalvik.DalvikRIFLReader;

public class RIFLChecker {

	public static void main(String[] args) {
		try {
			FileInputStream fis = new FileInputStream(args[0]);
			DalvikRIFLReader reader = new DalvikRIFLReader();
			
			RIFLSpecification<DalvikChannel, DalvikChannel> spec = reader.readRIFLSpecification(fis);

			System.out.println(spec);
			
		} catch (Exception e) {
			// Any failure, including a missing argument, ends here with only the message printed.
			System.err.println(e.getMessage());
		}
	}

}
