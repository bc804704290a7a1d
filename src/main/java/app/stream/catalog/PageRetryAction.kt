package app.stream.catalog

/**
 * The success callback of a next-page load: reports the new rows from [start]; a page that
 * brought none steps the offset back, so the next scroll asks for that page again.
 */
class PageRetryAction(
    private val model: BluPlayListViewModel,
    private val inserted: (Int) -> Unit
) : (Int) -> Unit {
    override fun invoke(start: Int) {
        inserted(start)
        if (model.items.size == start) model.page -= model.pageSize
    }
}
