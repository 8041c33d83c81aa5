package unnamed;

/** What a BoardSpec belongs to. */
public interface BoardOwner {
}
