/*
 * A template pack: its id, name, gender, item count and sections of item ids.
 */
package template

data class TemplatePackModel(
    val sid: Long,
    val name: String,
    val gender: String,
    val count: Int,
    val sections: List<Section>
) {
    data class Section(val items: List<Item>)

    data class Item(val id: String)
}
