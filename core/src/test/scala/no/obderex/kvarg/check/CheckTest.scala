package no.obderex.kvarg.check

class CheckTest {

}
