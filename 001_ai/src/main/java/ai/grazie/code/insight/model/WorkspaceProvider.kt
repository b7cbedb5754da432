/*
 * Gives the files model's workspace provider a name in this package.
 */
package ai.grazie.code.insight.model

typealias WorkspaceProvider<Path> = ai.grazie.code.files.model.WorkspaceProvider<Path>
