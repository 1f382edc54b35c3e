/*
 * The two generation modes that a template result's config can name.
 */
package templates

enum class TemplateType { IMG2IMG, TXT2IMG }
