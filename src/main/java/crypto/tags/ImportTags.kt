package crypto.tags

// The import tags (Base64) that a wrapped key's sender and ImportTagSource share. Their values are
// not in the source, so none is made up here: both are empty, a key is imported with empty
// additional data, and one wrapped with other data fails its GCM tag check.
const val ImportAesTag = ""
const val ImportHmacTag = ""
