package com.selnelor.hicmd.tests;

import com.soyatec.huawei.platform.internal.PlatformWorkbenchAdvisor;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the host stand-in's workbench, runs the test classes from a thread of their own once it
 * starts up, prints "N passed, N failed" and closes the workbench; exits 1 on a failure.
 */
public class TestApplication implements IApplication {
	private volatile Result result;

	public Object start(IApplicationContext context) throws Exception {
		final Display display = PlatformUI.createDisplay();
		PlatformUI.createAndRunWorkbench(display, new PlatformWorkbenchAdvisor() {
			public void preStartup() {
				Thread runner = new Thread(() -> {
					result = JUnitCore.runClasses(RulesTest.class, WorkbenchTest.class);
					for (Failure failure : result.getFailures()) {
						System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
					}
					System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, "
							+ result.getFailureCount() + " failed");
					display.asyncExec(() -> PlatformUI.getWorkbench().close());
					UI.sleep(10000);
					System.exit(result.wasSuccessful() ? 0 : 1);
				}, "HiCmd tests");
				runner.setDaemon(true);
				runner.start();
			}
		});
		System.exit(result != null && result.wasSuccessful() ? 0 : 1);
		return IApplication.EXIT_OK;
	}

	public void stop() {
	}
}
