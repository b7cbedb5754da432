/*
 * Makes the files-package workspace provider reachable under this package.
 */
package ai.grazie.code.insight.jvm

typealias JVMWorkspaceProvider = ai.grazie.code.files.jvm.JVMWorkspaceProvider
