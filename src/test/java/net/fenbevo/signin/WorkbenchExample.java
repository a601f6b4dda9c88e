package net.fenbevo.signin;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import net.fenbevo.core.IAccount;
import net.fenbevo.signin.internal.PrimaryAccountSourceProvider;

import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISourceProvider;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchWindow;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An example that stands in for the workbench, the host that loads this plug-in. It reads the
 * commands, handlers and source provider that plugin.xml registers, opens a shell that stands for
 * the active workbench window with one button per command, and runs a command's handler as the
 * workbench does when the command is chosen.
 */
public class WorkbenchExample {

    /**
     * getCommand creates a command on first request, so none need defining before execute.
     */
    private final CommandManager commandManager = new CommandManager();
    /**
     * LinkedHashMap keeps plugin.xml order, which main follows for the buttons.
     */
    private final Map<String, String> commandNames = new LinkedHashMap<>();
    /**
     * Keyed by commandId; a later handler for the same command replaces an earlier one, and a
     * command with no handler makes execute throw NullPointerException.
     */
    private final Map<String, IHandler> handlers = new LinkedHashMap<>();
    private final ISourceProvider sourceProvider;
    private final IWorkbenchWindow window;

    public WorkbenchExample(Shell shell) throws Exception {
        Element plugin = DocumentBuilderFactory.newInstance()
                .newDocumentBuilder()
                .parse(WorkbenchExample.class.getResourceAsStream("/plugin.xml"))
                .getDocumentElement();
        // getElementsByTagName searches all descendants, so elements nested inside extension
        // elements are found too.
        for (Element command : elements(plugin, "command"))
            commandNames.put(command.getAttribute("id"), command.getAttribute("name"));
        for (Element handler : elements(plugin, "handler"))
            handlers.put(handler.getAttribute("commandId"),
                    (IHandler) newInstance(handler.getAttribute("class")));
        // Throws ArrayIndexOutOfBoundsException if plugin.xml declares no sourceProvider.
        sourceProvider = (ISourceProvider) newInstance(
                elements(plugin, "sourceProvider")[0].getAttribute("provider"));
        // The window stand-in answers getShell alone.
        window = (IWorkbenchWindow) Proxy.newProxyInstance(
                IWorkbenchWindow.class.getClassLoader(),
                new Class<?>[] { IWorkbenchWindow.class },
                (proxy, method, args) -> method.getName().equals("getShell") ? shell : null);
    }

    /**
     * Copies the live NodeList into an array for for-each loops.
     */
    private static Element[] elements(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        Element[] elements = new Element[nodes.getLength()];
        for (int i = 0; i < elements.length; i++)
            elements[i] = (Element) nodes.item(i);
        return elements;
    }

    private static Object newInstance(String className) throws Exception {
        // The class needs a public no-argument constructor and must be loadable by this class's
        // loader.
        return Class.forName(className).getConstructor().newInstance();
    }

    public Map<String, String> getCommandNames() {
        return commandNames;
    }

    /**
     * The provider creates its account once, so each call returns the instance the handlers act
     * on, and callers can check its state after execute.
     */
    public IAccount getPrimaryAccount() {
        return (IAccount) sourceProvider.getCurrentState().get(
                PrimaryAccountSourceProvider.PRIMARY_ACCOUNT);
    }

    /** Runs the command's handler and waits for the jobs it started. */
    public void execute(String commandId) throws Exception {
        // The default variable is a bare Object, since there is no selection here.
        EvaluationContext context = new EvaluationContext(null, new Object());
        context.addVariable(ISources.ACTIVE_WORKBENCH_WINDOW_NAME, window);
        // The provider's variables are copied in on each execute, so the handler finds the account
        // under PRIMARY_ACCOUNT.
        Map<?, ?> state = sourceProvider.getCurrentState();
        state.forEach((name, value) -> context.addVariable((String) name, value));
        // No parameters and no trigger are passed; the handler reads what it needs from the
        // context.
        handlers.get(commandId).execute(new ExecutionEvent(
                commandManager.getCommand(commandId), Map.of(), null, context));
        // Waiting here lets callers check the account as soon as execute returns.
        joinJobs();
    }

    public static void joinJobs() throws InterruptedException {
        // find(null) lists every job the manager knows, including other plug-ins' jobs; join
        // returns at once for a job that is not scheduled or running, and jobs scheduled after
        // this snapshot are not awaited.
        for (Job job : Job.getJobManager().find(null))
            job.join();
    }

    public static void main(String[] args) throws Exception {
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setText("Workbench window (stand-in)");
        shell.setLayout(new RowLayout());
        WorkbenchExample workbench = new WorkbenchExample(shell);
        for (Map.Entry<String, String> command : workbench.getCommandNames().entrySet()) {
            Button button = new Button(shell, SWT.PUSH);
            button.setText(command.getValue());
            // The command runs inside this listener on the UI thread, so the status line prints
            // only after the handler returns and its jobs finish.
            button.addListener(SWT.Selection, event -> {
                try {
                    workbench.execute(command.getKey());
                } catch (Exception e) {
                    // A failed command is only printed, and the account state is still reported.
                    e.printStackTrace();
                }
                IAccount account = workbench.getPrimaryAccount();
                System.out.println(command.getValue() + " done: " + (account.isAuthenticated()
                        ? "signed in as " + account.getProperty("user") : "signed out"));
            });
        }
        shell.pack();
        shell.open();
        // SWT event loop that runs until the window is closed, after which the display is freed.
        while (!shell.isDisposed())
            if (!display.readAndDispatch())
                display.sleep();
        display.dispose();
    }

}
