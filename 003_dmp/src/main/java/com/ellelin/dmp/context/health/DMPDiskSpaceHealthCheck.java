/*
 * Reports disk health by listing every filesystem root's usable space as the detail text, then
 * writing, closing and deleting a small test file in the data directory. The usable space of that
 * directory's parent, read before the write, is compared against the error and warning byte
 * limits. A failure to write, close or delete the file turns the result unhealthy, whatever the
 * space.
 */
package com.ellelin.dmp.context.health;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.health.HealthCheck;
import com.ellelin.dmp.context.DMPContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DMPDiskSpaceHealthCheck extends DMPHealthCheck {

	private static final Logger LOG = LoggerFactory.getLogger(DMPDiskSpaceHealthCheck.class);

	public static final String NAME = MetricRegistry.name(DMPDiskSpaceHealthCheck.class, "");

	//default size 1014 mb
	private long warningSize = 1014*1024*1024;
	//default size 10mb
	private long errorSize = 10*1024*1024;

	public DMPDiskSpaceHealthCheck() {
		this(TimeUnit.MINUTES.toMillis(30)); // default to check the disk space every 30mins
	}
	public DMPDiskSpaceHealthCheck(long millis) {
		super(millis);
	}

	/**
	 * more useful in testing contexts
	 * @param warningSize In bytes
	 * @param errorSize In bytes
	 */
	public DMPDiskSpaceHealthCheck(long warningSize, long errorSize) {
		// Keeps the 30-minute interval of the no-argument constructor; a zero argument leaves that
		// limit at its default.
		this();
		if (warningSize != 0) this.warningSize = warningSize;
		if (errorSize != 0) this.errorSize = errorSize;
	}

	@Override
	public HealthCheck.Result check() {
			File file = null;
			FileWriter fw = null;
			long size = 0;
			StringBuilder sb = new StringBuilder();
			HealthCheck.Result result = null;

			try {
				File[] roots = File.listRoots();
				for (File root: roots){
					sb.append(root);
					sb.append(" - ");
					sb.append(humanReadableByteCount(root.getUsableSpace(), false));
					sb.append("\n");
				}
				setDetails(null); // this run's reading replaces the last one's
				setDetail(sb.toString());

				file = new File(DMPContext.getDataDirectory(), ".dmpHealthCheck");
				// Space is read before the test file is written, so the file's own bytes don't
				// lower the measured value.
				size = file.getAbsoluteFile().getParentFile().getUsableSpace();

				// Writes 1000 copies of a 36-character string, about 36 KB, to prove the directory
				// is writable.
				fw = new FileWriter(file);
				for (int i=0; i<1000; i++){
					fw.write("HEALTH CHECK TEST. HEALTH CHECK TEST");
				}

				if (!file.exists()){
					LOG.info("Could not read from  " + file.getParent());
					return HealthCheck.Result.unhealthy(Messages.getString("DMPDiskSpaceHealthCheck.ERROR_CANNOT_READ")); //$NON-NLS-1$
				}

			} catch (IOException e) {
				LOG.info(e.getMessage());
				return HealthCheck.Result.unhealthy(e);

			} finally{
				if (fw != null) {
					try {
						fw.close();
					} catch (IOException e) {
						result = HealthCheck.Result.unhealthy(e);
					}
				}
				// Runs even after an early return above, so no test file is left behind.
				if (file!=null && file.exists()){
					boolean success = file.delete();
					if (!success){
						result = HealthCheck.Result.unhealthy("Could not delete file " + file);
					}
				}
			}
			// Only set if closing or deleting the test file failed above
			if (result != null) {
				return result;
			}

			// Falling below the warning limit also yields unhealthy, only with a different
			// message; with the defaults, 500 MB free gives the warning message.
			if (size < errorSize) {
				return HealthCheck.Result.unhealthy(Messages.getString("DMPDiskSpaceHealthCheck.ERROR_SIZE")); //$NON-NLS-1$
			} else if (size < warningSize) {
				return HealthCheck.Result.unhealthy(Messages.getString("DMPDiskSpaceHealthCheck.WARNING_SIZE")); //$NON-NLS-1$
			} else {
				return HealthCheck.Result.healthy(Messages.getString("DMPDiskSpaceHealthCheck.OK_DMP_DATA_DIR")); //$NON-NLS-1$
			}

	}

	private static String humanReadableByteCount(long bytes, boolean si) {
	    int unit = si ? 1000 : 1024;
	    if (bytes < unit) return bytes + " B";
	    // For 1536 bytes in binary mode, exp is 1, the prefix becomes "Ki", and 1536/1024 gives
	    // "1.5 KiB".
	    int exp = (int) (Math.log(bytes) / Math.log(unit));
	    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
	    return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

}
