// Stand-in of the host platform's user service, written from the project's callers.
package kd.bos.servicehelper.user;

/** Resolves the current user for filters that name it; the filters here name no user. */
public class UserService {
}
