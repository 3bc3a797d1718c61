/*
 * Holds one page of a paginated result: the page's items plus the total item count, total page
 * count, page size limit and current page number, all fixed at construction. The no-argument
 * constructor gives an empty list with every count at zero, and the full constructor stores its
 * arguments as given except for the page. Subclasses turn a page number into named parameters
 * through buildPathParameters. The protected helpers give the first, last, previous and next page
 * numbers from the stored page and totalPages. equals and hashCode compare all five fields
 * null-safely.
 */
package za.co.jaldavel.clientbeans.domain;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class AbstractPaginatableResult<K> implements ResultPaginatable<K> {

	private static final long serialVersionUID = 7325739653200745758L;
	
	/**
	 * Page numbering is one-based, so the first page is always 1.
	 */
	private static final long FIRST_PAGE_NUMBER = 1l;

	private final List<K> items;
	private final Long totalItems;
	private final Long totalPages;
	private final Long limit;
	private final Long page;

	protected AbstractPaginatableResult() {
		super();

		this.items = Collections.emptyList();
		this.totalItems = 0l;
		this.totalPages = 0l;
		this.limit = 0l;
		this.page = 0l;
	}

	/**
	 * page and totalPages are unboxed for the comparison, so a null in either throws
	 * NullPointerException; with page 7 and totalPages 5 the stored page is 5.
	 */
	protected AbstractPaginatableResult(List<K> items, Long totalItems, Long totalPages, Long limit, Long page) {
		super();

		this.items = items;
		this.totalItems = totalItems;
		this.totalPages = totalPages;
		this.limit = limit;
		// The page is capped at the total number of pages
		this.page = page <= totalPages ? page : totalPages;
	}

	@Override
	public List<K> getItems() {
		return items;
	}

	@Override
	public Long getTotalItems() {
		return totalItems;
	}

	@Override
	public Long getTotalPages() {
		return totalPages;
	}

	@Override
	public Long getLimit() {
		return limit;
	}

	@Override
	public Long getPage() {
		return page;
	}

	/**
	 * Implemented by subclasses to give the named parameters for a given page number.
	 */
	protected abstract Map<String, Object> buildPathParameters(Long pageNumber);

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((items == null) ? 0 : items.hashCode());
		result = prime * result + ((limit == null) ? 0 : limit.hashCode());
		result = prime * result + ((page == null) ? 0 : page.hashCode());
		result = prime * result + ((totalItems == null) ? 0 : totalItems.hashCode());
		result = prime * result + ((totalPages == null) ? 0 : totalPages.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof AbstractPaginatableResult<?>))
			return false;
		AbstractPaginatableResult<?> other = (AbstractPaginatableResult<?>) obj;
		if (items == null) {
			if (other.items != null)
				return false;
		} else if (!items.equals(other.items))
			return false;
		if (limit == null) {
			if (other.limit != null)
				return false;
		} else if (!limit.equals(other.limit))
			return false;
		if (page == null) {
			if (other.page != null)
				return false;
		} else if (!page.equals(other.page))
			return false;
		if (totalItems == null) {
			if (other.totalItems != null)
				return false;
		} else if (!totalItems.equals(other.totalItems))
			return false;
		if (totalPages == null) {
			if (other.totalPages != null)
				return false;
		} else if (!totalPages.equals(other.totalPages))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "AbstractPaginatableResult [items=" + items + ", totalItems=" + totalItems + ", totalPages="
				+ totalPages + ", limit=" + limit + ", page=" + page + "]";
	}

	protected Long getFirstPage() {
		return FIRST_PAGE_NUMBER;
	}

	protected Long getLastPage() {
		return totalPages;
	}

	/**
	 * With zero total items the result is 1 whatever the page; otherwise it is page minus one,
	 * floored at 1: page 3 gives 2, while page 1 and page 0 both give 1.
	 */
	protected Long getPreviousPage() {
		Long firstPage = getFirstPage();
		if (!totalItems.equals(0l)) {
			long previous = getPage() - 1l;
			if (firstPage > previous) previous = firstPage;
			firstPage = previous;
		}
		
		return firstPage;
	}

	/**
	 * page plus one, capped at totalPages: page 4 of 5 gives 5, and page 5 of 5 also gives 5; with
	 * totalPages 0 this returns 0, whereas getPreviousPage returns 1 in that case.
	 */
	protected Long getNextPage() {
		Long lastPage = getLastPage();
		long next = getPage() + 1l;
		if (lastPage < next) next = lastPage;
		
		return next;
	}

}
