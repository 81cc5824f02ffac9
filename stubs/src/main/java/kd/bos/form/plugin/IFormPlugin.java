// Stand-in of the host platform's form plug-in type, written from the project's callers.
package kd.bos.form.plugin;

public interface IFormPlugin {
}
