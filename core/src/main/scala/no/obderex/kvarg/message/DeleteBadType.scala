package no.obderex.kvarg.message

//Delete-resultater

case object DeleteBadType extends DeleteReply[Nothing]
